/*
 * Hosts two tabs, a locations map and the user's donation locations, as two fragment containers
 * whose visibility is swapped rather than replacing fragments. The starting tab comes from the
 * intent extra "TAB_TYPE_EXTRA" (default MAP); later tab changes reach switchContent through the
 * presenter, which is registered as the tab listener. The activity relays between the fragments
 * and the rest of the app: connectivity and refresh requests go to the fragment of the current
 * tab, picked locations from other screens go to the map, and favourite changes made in one
 * fragment are passed to the other.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.activity_locations.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.LocationsMapPresenter
import nz.co.lanvivio.infrastructure.presenters.LocationsPresenter
import nz.co.lanvivio.infrastructure.presenters.MyDonationLocationsPresenter
import nz.co.lanvivio.infrastructure.services.RegistrationIntentService
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.infrastructure.utils.extensions.disableMenuItem
import nz.co.lanvivio.infrastructure.utils.extensions.enableMenuItem
import nz.co.lanvivio.ui.callbacks.FavouriteLocationsCallback
import nz.co.lanvivio.ui.callbacks.LocationMapCallback
import nz.co.lanvivio.ui.callbacks.MyDonationLocationsCallback
import nz.co.lanvivio.ui.fragments.LocationsMapFragment
import nz.co.lanvivio.ui.fragments.MyDonationLocationsFragment
import nz.co.lanvivio.ui.views.LocationsView

class LocationsActivity : BaseMenuActivity(), LocationsView, LocationMapCallback, MyDonationLocationsCallback, FavouriteLocationsCallback {
    override val menuId: Int = R.id.action_nav_our_locations
    override val layoutRes: Int = R.layout.activity_locations
    /**
     * Screen tracking is manual: switchContent logs a named event per tab through trackEvent
     * instead of relying on a screen name.
     */
    override val screenName: String = ""
    override val isScreenAutomaticallyTracked: Boolean = false
    override val requiresInternetConnection: Boolean = true
    override val user: UserInfoModel? get() = userInfo

    /**
     * Bound with provider, so each lookup of either presenter builds a new instance whose two
     * dependencies are resolved from the same Kodein container.
     */
    override val activityModule: Kodein.Module = Kodein.Module {
        bind<LocationsMapPresenter>() with provider {
            LocationsMapPresenter(instance(), instance())
        }
        bind<MyDonationLocationsPresenter>() with provider {
            MyDonationLocationsPresenter(instance(), instance())
        }
    }

    /**
     * Only the fragment of the visible tab is notified; the hidden one receives nothing here.
     */
    override val internetCheckSuccessCallback: () -> Unit = {
        when (chosenTabType) {
            LocationsView.TabType.MAP -> {
                locationsMapFragment?.onInternetConnectionRestored()
            }
            LocationsView.TabType.FAVOURITES -> {
                myDonationLocationsFragment?.onInternetConnectionRestored()
            }
            else -> Unit
        }
    }

    override val serverErrorRefreshRequestCallback: () -> Unit = {
        when (chosenTabType) {
            LocationsView.TabType.MAP -> {
                locationsMapFragment?.onDataRefreshRequested()
            }
            LocationsView.TabType.FAVOURITES -> {
                myDonationLocationsFragment?.onDataRefreshRequested()
            }
            else -> Unit
        }
    }

    //region Lazy Initialization

    private var searchMenuItem: MenuItem? = null
    private var listMenuItem: MenuItem? = null

    /**
     * Looked up on every access, so this yields null while the fragment isn't attached; every
     * caller uses safe calls.
     */
    private val locationsMapFragment
        get() =
            fragmentManager.findFragmentById(R.id.locations_map_fragment) as LocationsMapFragment?

    private val myDonationLocationsFragment
        get() =
            fragmentManager.findFragmentById(R.id.my_donation_locations_fragment) as MyDonationLocationsFragment?

    private val presenter by lazy {
        // Created on first use but not usable until initialize in onPostCreate gives it this view
        // and the Kodein container.
        LocationsPresenter()
    }

    //endregion

    private var chosenTabType: LocationsView.TabType = LocationsView.TabType.MAP

    override fun initDrawer() {
        super.initDrawer()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        presenter.initialize(this, kodein)
        // A missing extra falls back to MAP; a present extra is cast directly to TabType.
        chosenTabType = if (intent.hasExtra("TAB_TYPE_EXTRA")) intent.getSerializableExtra("TAB_TYPE_EXTRA") as LocationsView.TabType else LocationsView.TabType.MAP
        // One tab per enum value in declaration order; the second addTab argument marks only the
        // chosen tab as selected.
        LocationsView.TabType.values().forEach {
            tab_layout.newTab().apply {
                this.text = it.label
                tab_layout.addTab(this, it == chosenTabType)
            }
        }
        // Called directly because the listener is attached only afterwards, so selecting the
        // initial tab above does not reach the presenter.
        switchContent(chosenTabType)
        // From here on, tab selections go through the presenter, which decides when to call
        // switchContent.
        tab_layout.addOnTabSelectedListener(presenter)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.locations_menu, menu)
        // Items are cached so switchContent can toggle them later; they stay null until this menu
        // is created.
        searchMenuItem = menu?.findItem(R.id.action_nav_search_locations)
        listMenuItem = menu?.findItem(R.id.action_nav_list_locations)
        // The tab is re-read from the intent here, so the menu's enabled state follows the launch
        // tab, with the same MAP fallback as onPostCreate.
        chosenTabType = if (intent.hasExtra("TAB_TYPE_EXTRA")) intent.getSerializableExtra("TAB_TYPE_EXTRA") as LocationsView.TabType else LocationsView.TabType.MAP
        when (chosenTabType) {
            LocationsView.TabType.MAP -> {
                searchMenuItem?.enableMenuItem(this@LocationsActivity)
                listMenuItem?.enableMenuItem(this@LocationsActivity)
            }
            LocationsView.TabType.FAVOURITES -> {
                searchMenuItem?.disableMenuItem(this@LocationsActivity)
                listMenuItem?.disableMenuItem(this@LocationsActivity)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_nav_list_locations -> {
                navigator.navigateToLocationRegionsForResult(this)
            }
            R.id.action_nav_search_locations -> {
                navigator.navigateToSearchLocationForResult(this)
            }
            else -> Unit
        }
        // The super call runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored; requests 106 and 107 are treated
        // identically, both carrying a selected location.
        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                106 -> {
                    onSearchLocationResult(data)
                }

                107 -> {
                    onSearchLocationResult(data)
                }
            }
    }

    override fun onShowServerErrorBannerRequested() {
        requestServerErrorBanner()
    }

    /**
     * Passes the login outcome from msalLogin straight through; onError is not invoked by this
     * method.
     */
    override fun goToLogin(onSuccess: (Boolean) -> Unit, onError: (String) -> Unit) {
        msalLogin {
            onSuccess(it)
        }
    }

    override fun goToDateAndTimeScreen(location: LocationViewModel) {
        navigator.navigateToBookAppointment(this, location)
    }

    override fun goToOurBloodCentres() {
        navigator.navigateToOurBloodCentres(this)
    }

    /**
     * userInfo is reloaded from shared preferences before the success check, so the user getter
     * reflects stored data even when the follow-up fails; locations are reloaded only after a
     * successful user fetch.
     */
    override fun postLogin(onSuccess: (Boolean) -> Unit, onError: (String) -> Unit) {
        getUserAfterLogin {
            userInfo = getUserInfo(sharedPref)
            if (it) {
                getLocationsAfterLogin { onSuccess(it) }
            } else {
                onSuccess(false)
            }
        }
    }

    override fun goToMyAppointments() {
        navigator.navigateToMyAppointments(this)
    }

    override fun doPostLogoutAction() {
        super.doPostLogoutAction()
        navigator.navigateToMain(this)
    }

    /**
     * Exactly one container is VISIBLE and the other GONE. If the menu isn't created yet, the item
     * toggles are skipped and onCreateOptionsMenu sets them instead.
     */
    override fun switchContent(tabType: LocationsView.TabType) {
        chosenTabType = tabType
        when (tabType) {
            LocationsView.TabType.MAP -> {
                locations_map_fragment_container.visibility = View.VISIBLE
                my_donation_locations_fragment_container.visibility = View.GONE
                trackEvent("Location_Map")
                searchMenuItem?.enableMenuItem(this@LocationsActivity)
                listMenuItem?.enableMenuItem(this@LocationsActivity)
            }

            LocationsView.TabType.FAVOURITES -> {
                my_donation_locations_fragment_container.visibility = View.VISIBLE
                locations_map_fragment_container.visibility = View.GONE
                trackEvent("My_Donation_Locations")
                searchMenuItem?.disableMenuItem(this@LocationsActivity)
                listMenuItem?.disableMenuItem(this@LocationsActivity)
            }
        }
    }

    override fun showRemoveLocationMessage(positiveActionCallback: () -> Unit, negativeActionCallback: () -> Unit) {
        val msgTitle = getString(R.string.lbl_remove_location)
        val msgBody = getString(R.string.msg_remove_location)
        val positiveButtonText = getString(R.string.remove)
        val negativeButtonText = getString(R.string.cancel)

        // showAlertDialog only builds the dialog; show() is needed to display it.
        val dialog = showAlertDialog(this, msgTitle, msgBody, positiveButtonText, positiveActionCallback, negativeButtonText, negativeActionCallback)
        dialog.show()
    }

    fun trackEvent(eventName: String) {
        // Every event is sent with the same bundle from getBundleForEvent; only the event name
        // differs.
        firebaseAnalytics.logEvent(eventName, getBundleForEvent())
    }

    override fun goToLoginScreen(onSuccess: (Boolean) -> Unit) {
        msalLogin {
            onSuccess(it)
        }
    }

    /**
     * Differs from the other postLogin overload: after locations load it queues
     * RegistrationIntentService before reporting, and it does not reload userInfo.
     */
    override fun postLogin(onSuccess: (Boolean) -> Unit) {
        getUserAfterLogin {
            if (it) {
                getLocationsAfterLogin {
                    RegistrationIntentService.enqueueWork(this)
                    onSuccess(it)
                }
            } else {
                onSuccess(false)
            }
        }
    }

    override fun goToBookAppointmentScreen(location: LocationViewModel) {
        val donor = userInfo
        if (donor != null) {
            // A donor whose donorDonationTypeID is "PLATELETS" is sent to the blood centres screen
            // instead of booking at the chosen location; a null user books normally.
            if (donor.donorDonationTypeID.equals("PLATELETS")) {
                navigator.navigateToOurBloodCentres(this)

            } else {
                navigator.navigateToBookAppointmentFromFavouriteLocations(this, location)
            }
        } else {
            navigator.navigateToBookAppointmentFromFavouriteLocations(this, location)
        }
    }

    /**
     * Forwards the change to the opposite fragment so both views agree, e.g. a location removed in
     * the donation list also updates the map; any other source is ignored.
     */
    override fun coordinateFavouriteLocationUpdateChanges(source: Fragment) {
        if (source is MyDonationLocationsFragment) {
            locationsMapFragment?.onCoordinateFavouriteLocationUpdateChanges()
        } else if (source is LocationsMapFragment) {
            myDonationLocationsFragment?.onCoordinateFavouriteLocationUpdateChanges()
        }
    }

    //region private methods

    private fun onSearchLocationResult(data: Intent?) {
        // A null intent or missing extra leaves the map unchanged; otherwise the map fragment is
        // told about the picked location.
        val selectedLocation = data?.getParcelableExtra<LocationViewModel>("SELECTED_LOCATION_RESULT_EXTRA")
        selectedLocation?.let {
            locationsMapFragment?.onLocationSelectedFromOtherScreens(it)
        }
    }

    //endregion

    companion object
}
