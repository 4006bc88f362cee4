/*
 * Hosts a LocationsMapFragment as its single pane and implements LocationMapCallback, so the
 * fragment can ask for navigation, login and server error banners. The signed-in user is read from
 * sharedPref in onCreate, read again after each login, and exposed through user. The
 * internet-restored and server-error refresh callbacks find the fragment in containerId and
 * forward the event to it. A result for request code 102 whose "extra_slot_selection" is true is
 * passed back with RESULT_OK, and the activity then finishes.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.with
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.presenters.LocationsMapPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.LocationMapCallback
import nz.co.lanvivio.ui.fragments.LocationsMapFragment

class SelectLocationActivity : SinglePaneActivity(), LocationMapCallback {

    private var userInfo: UserInfoModel? = null

    override val screenName = "Location_Map"

    /**
     * Each request for LocationsMapPresenter builds a new one, because this is a provider binding
     * and not a singleton. Both constructor arguments are resolved from the injector.
     */
    override val activityModule: Kodein.Module = Kodein.Module {
        bind<LocationsMapPresenter>() with provider {
            LocationsMapPresenter(
                    instance(),
                    instance()
            )
        }
    }

    override val requiresInternetConnection: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read after super.onCreate. user returns null before this runs.
        userInfo = getUserInfo(sharedPref)
    }

    /**
     * The nullable cast means a missing fragment skips the call. A fragment of another type in the
     * container would throw ClassCastException.
     */
    override val internetCheckSuccessCallback: () -> Unit = {
        val locationsFragment = fragmentManager.findFragmentById(containerId) as LocationsMapFragment?
        locationsFragment?.onInternetConnectionRestored()
    }

    override val serverErrorRefreshRequestCallback: () -> Unit = {
        val locationsFragment = fragmentManager.findFragmentById(containerId) as LocationsMapFragment?
        locationsFragment?.onDataRefreshRequested()
    }

    override fun onCreatePane(): Fragment {
        return LocationsMapFragment()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.locations_menu, menu)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only request code 102 is handled. Any other code gets just the superclass handling.
            102 -> {
                onSlotSelectedResult(data)
            }
        }
    }

    private fun onSlotSelectedResult(data: Intent?) {
        // This is null when data is null. A result with no intent, or with the flag false or
        // absent, therefore leaves this screen open.
        val resultOk = data?.getBooleanExtra("extra_slot_selection", false)
        if (resultOk != null && resultOk) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override val user: UserInfoModel? get() = userInfo

    override val layoutRes = R.layout.activity_single_pane

    /**
     * Returns true for every item, including unmatched ones, so each menu selection is reported as
     * consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> onBackPressed()

            R.id.action_nav_search_locations -> navigator.navigateToSearchLocation(this)

            R.id.action_nav_list_locations -> navigator.navigateToLocationRegions(this)
        }
        return true
    }

    override fun goToDateAndTimeScreen(location: LocationViewModel) {

        // This is null when the activity was started without "reschedule_extra". It is passed on
        // unchanged, with null as the third argument.
        val reschedulingArgs = intent.getParcelableExtra<ReserveConfirmResponseViewModel>("reschedule_extra")
        navigator.navigateToDateAndTimeActivity(this, location, null, reschedulingArgs)
    }

    override fun goToOurBloodCentres() {
        navigator.navigateToOurBloodCentres(this)
    }

    override fun onShowServerErrorBannerRequested() {
        requestServerErrorBanner()
    }

    /**
     * onError is not used here. Only the boolean from msalLogin reaches onSuccess.
     */
    override fun goToLogin(onSuccess: (Boolean) -> Unit, onError: (String) -> Unit) {
        msalLogin { b ->
            onSuccess(b)
        }
    }

    // Reloads the stored user, then fetches locations only if a user is present
    override fun postLogin(onSuccess: (Boolean) -> Unit, onError: (String) -> Unit) {
        getUserAfterLogin { hasUser ->
            userInfo = getUserInfo(sharedPref)

            // userInfo is re-read before branching, so user reflects the stored user in both
            // branches.
            if (hasUser) {
                // onSuccess gets the value reported by getLocationsAfterLogin, not hasUser.
                getLocationsAfterLogin { success ->
                    onSuccess(success)
                }
            } else {
                // With no user, false is reported and no locations are requested.
                onSuccess(false)
            }
        }
    }

    override fun goToMyAppointments() {
        navigator.navigateToMyAppointments(this)
    }
}
