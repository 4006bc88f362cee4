/*
 * Hosts a single location-search fragment and decides what happens when a location is picked. The
 * Kodein module supplies the SearchLocationPresenter, and the base activity's connectivity and
 * server-error callbacks are passed on to the fragment found in the pane container. The user info
 * read in onPostCreate drives onLocationClicked. That method either opens the blood-centres list,
 * returns the location to the caller, or opens booking.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.SearchLocationPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.SearchLocationListCallback
import nz.co.lanvivio.ui.fragments.SearchLocationFragment

class SearchLocationActivity : SinglePaneActivity(), SearchLocationListCallback {

    companion object {}

    override val screenName = "Location_Search"

    override val activityModule = Kodein.Module {
        // A provider binding builds a new presenter on every retrieval, with its constructor
        // argument resolved from the container.
        bind<SearchLocationPresenter>() with provider { SearchLocationPresenter(instance()) }
    }

    private var userInfo: UserInfoModel? = null

    override val requiresInternetConnection: Boolean = true
    /**
     * The cast is nullable, so if the container holds no fragment yet, the callback does nothing.
     */
    override val internetCheckSuccessCallback: (() -> Unit) = {
        val searchLocationFragment = fragmentManager.findFragmentById(containerId) as SearchLocationFragment?
        searchLocationFragment?.onInternetConnectionRestored()
    }
    override val serverErrorRefreshRequestCallback: (() -> Unit) = {
        val searchLocationFragment = fragmentManager.findFragmentById(containerId) as SearchLocationFragment?
        searchLocationFragment?.onDataRefreshRequested()
    }

    override val layoutRes = R.layout.activity_single_pane

    override fun onCreatePane(): Fragment {
        return SearchLocationFragment()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.title = null
        }

        // If this yields null, the platelet check in onLocationClicked is false and the click
        // falls through to the other branches.
        userInfo = getUserInfo(sharedPref)
    }

    override fun onLocationClicked(location: LocationViewModel) {

        // Platelet donors are sent to the blood centres list instead of booking here
        if (userInfo?.donorDonationTypeID.equals("PLATELETS")) {
            navigator.navigateToOurBloodCentres(this)
        } else {
            // Pick mode needs the extra present and true; a missing or false extra sends the user
            // to booking.
            if (intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA") && intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false)) {
                val result = Intent()
                result.putExtra("SELECTED_LOCATION_RESULT_EXTRA", location)
                // The caller gets RESULT_OK with the chosen location under this key, and this
                // screen closes.
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                navigator.navigateToBookAppointment(this, location)
            }
        }
    }

    override fun onInternetConnectionCheckRequested() = hasInternetConnection()

    override fun onShowServerErrorBannerRequested() {
        requestServerErrorBanner()
    }
}
