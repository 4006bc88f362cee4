/*
 * Runs a Play services location client across the fragment's lifecycle. onCreate builds the client
 * and the request. onStart checks that a provider is on, then the permission, and only then
 * connects. onConnected stores the last known location and subscribes this fragment as listener,
 * so subclasses must handle fixes in onLocationChanged. A permission grant resumes the same path,
 * and onStop disconnects the client.
 */
package nz.co.lanvivio.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.showAlertDialog

abstract class BaseLocationFragment : BaseFragment(),
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Created once in onCreate and reused; buildApiClient leaves an existing client in place.
     */
    private var googleApiClient: GoogleApiClient? = null
    lateinit var locationRequest: LocationRequest
    /**
     * Seeded from the cached fix on connect, which can be null when no fix is known. It is then
     * shared with subclasses, which update it as fixes arrive.
     */
    var lastLocation: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        buildApiClient()
        createLocationRequest()
    }

    override fun onStart() {
        super.onStart()
        startLocationUpdates()
    }

    override fun onStop() {
        googleApiClient?.disconnect()
        super.onStop()
        stopLocationUpdates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onConnected(bundle: Bundle?) {
        // Only reached after connect() succeeds, which happens in startLocationUpdates or after a
        // permission grant.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient!!)
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient!!, locationRequest, this)
    }

    override fun onConnectionSuspended(i: Int) {
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
    }

    protected fun hasPermission(): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        // Any result other than an explicit denial counts as granted.
        return PackageManager.PERMISSION_DENIED != permissionCheck
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // 106 is the request code used for the location permission request
        if (requestCode == 106 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Check if we are in a state where we have a Google API Client object and it's connected
            when (googleApiClient?.isConnected as Boolean) {
                // An already connected client can subscribe directly. Otherwise connecting leads
                // to onConnected, which both reads the last location and subscribes.
                true -> LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient!!, locationRequest, this)
                else -> googleApiClient?.connect()/* else we need to connect it so it can go through the onConnected behaviour.  */
            }
        }
    }

    /**
     * The positive button opens the system location settings. Cancel only closes the dialog,
     * leaving the client unconnected.
     */
    private fun showEnableLocationServicesDialog(context: Context) {
        showAlertDialog(
                context,
                title = null,
                message = getString(R.string.msg_location_services_disabled))
                .setPositiveButton(R.string.enable) { _, _ ->
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }.setNegativeButton(android.R.string.cancel, null).show()
    }

    /**
     * Order matters here: providers first, then permission, then connect. Subscribing waits for
     * onConnected, and a permission request defers everything to onRequestPermissionsResult with
     * the same code 106.
     */
    private fun startLocationUpdates() {
        when (isLocationServicesEnabled(activity)) {
            true -> if (!hasPermission()) {
                // Uses the fragment's own requestPermissions, so the result comes back to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 106)
            } else {
                googleApiClient?.connect()
            }
            else -> showEnableLocationServicesDialog(activity)
        }
    }

    private fun stopLocationUpdates() {
        // Unsubscribes only from a client that is still connected.
        when (googleApiClient?.isConnected as Boolean) {
            true -> LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient!!, this)
            else -> {}
        }
    }

    /**
     * With the companion values, updates arrive roughly every 5000 ms, never faster than every
     * 2000 ms, at balanced power accuracy.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest()
        locationRequest.interval = interval
        locationRequest.fastestInterval = fastestInterval
        locationRequest.priority = priority
    }

    private fun buildApiClient() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build()
        }
    }

    companion object {
        private val priority: Int = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        private val interval = 5 * 1000L
        private val fastestInterval = 2 * 1000L

        /**
         * Returns true if either the GPS or the network provider is enabled. The non-short-circuit
         * or queries both of them.
         */
        fun isLocationServicesEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    or locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        }
    }

}
