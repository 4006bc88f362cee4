/*
 * Adds a Google map on top of the location handling, with subclasses supplying the MapView, the
 * my-location button and storage for the map. onViewCreated forwards creation to the MapView and
 * requests the map asynchronously, and onMapReady stores it, installs listeners and hides the
 * built-in buttons. The location layer is switched on when the client connects, on the first fix,
 * or on a permission grant. The custom button centres the camera on lastLocation.
 */
package nz.co.lanvivio.ui.fragments

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMapClickListener
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D

@SuppressLint("MissingPermission")
abstract class BaseMapFragment : BaseLocationFragment(),
        OnMapReadyCallback,
        OnMarkerClickListener,
        OnMapClickListener,
        View.OnClickListener {

    /**
     * Must get its lifecycle calls from the fragment, as onCreate, onResume, onPause and onDestroy
     * are forwarded below.
     */
    abstract val map_view: MapView

    abstract val my_location_button: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        map_view.onCreate(savedInstanceState)
        map_view.getMapAsync(this)

        my_location_button.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map_view.onDestroy()
    }

    /**
     * Null until onMapReady, and every use goes through ?., so calls made earlier do nothing.
     */
    abstract var googleMap: GoogleMap?

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        this.googleMap?.setOnMapClickListener(this)
        this.googleMap?.setOnMarkerClickListener(this)

        val uiSettings: UiSettings? = this.googleMap?.uiSettings
        // Hidden because my_location_button provides this behaviour instead.
        uiSettings?.isMyLocationButtonEnabled = false
        uiSettings?.isMapToolbarEnabled = false
    }

    override fun onConnected(bundle: Bundle?) {
        super.onConnected(bundle)
        // A null map yields null and falls to else. Only an existing map whose layer is off gets
        // the layer enabled and the camera centred once.
        when (googleMap?.isMyLocationEnabled) {
            false -> {
                googleMap?.isMyLocationEnabled = true
                goToMyLocation()
            }
            else -> { } // ignore
        }
    }

    override fun onLocationChanged(location: Location) {
        // The first fix turns the location layer on. Every fix is kept, so goToMyLocation centres
        // on the latest one.
        when (lastLocation) {
            null -> {
                lastLocation = location
                // Covers the case where the map was ready only after onConnected had run.
                googleMap?.isMyLocationEnabled = true
            }
            else -> lastLocation = location
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.my_location_button -> goToMyLocation()
            else -> { } // ignore
        }
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    /**
     * The layer is enabled before super runs, and super then subscribes or connects the client.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // 106 is the request code used for the location permission request
        if (requestCode == 106 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            googleMap?.isMyLocationEnabled = true
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    protected fun moveCameraToLocation(location: Location) {
        moveCameraToLocation(location.latitude, location.longitude)
    }

    protected fun moveCameraToLocation(latitude: Double, longitude: Double) {
        moveCameraToLocation(LatLng(latitude, longitude))
    }

    protected fun moveCameraToLocation(latLng: LatLng) {
        // Always zooms to level 16 whatever the current zoom.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16F)
        googleMap?.animateCamera(cameraUpdate)
    }

    protected fun moveCameraToLocationUsingNextZoomLevel(latLng: LatLng) {
        // With no map the zoom falls back to 0, so the log shows 0 then 1. With a map at 14.0, the
        // camera goes to 15.0.
        val currentZoom: Float = googleMap?.cameraPosition?.zoom ?: 0F
        val nextZoom = currentZoom + 1
        LOG_D("BaseMapFragment", "currentZoom: $currentZoom | nextZoom: $nextZoom")
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, nextZoom)
        googleMap?.animateCamera(cameraUpdate)
    }

    /**
     * Does nothing until a location is known, either from onConnected or from a fix.
     */
    private fun goToMyLocation() {
        when (lastLocation) {
            null -> { }
            else -> lastLocation?.let(this::moveCameraToLocation)
        }
    }
}
