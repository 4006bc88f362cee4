/*
 * Drives a donation locations screen that shows a default donation location and a list of
 * favourite locations, loaded as one chain of use cases. With a default site id, the chain
 * refreshes blood centres over the network, reads them back, looks up the default location by id,
 * renders it, then refreshes and reads the favourites. Without one, the blood centre steps are
 * skipped and the chain starts at the lookup by id. Each step's subscriber starts the next, and
 * most continue on error as well. The isInitialSetupDone guard keeps the chain from restarting
 * until a refresh or a reconnection clears it.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.instance
import java.util.Calendar
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.sync.FavouriteLocationsSyncer
import nz.co.lanvivio.infrastructure.utils.getLastFavouriteLocationFetchAttemptTimestamp
import nz.co.lanvivio.ui.views.MyDonationLocationsView
import rx.Subscriber

class MyDonationLocationsPresenter(
    private val sharedPrefs: SharedPreferences,
    private val favouriteLocationsSyncer: FavouriteLocationsSyncer
) : Presenter<MyDonationLocationsView>() {
    /**
     * Each use case is fetched from the Kodein container by its tag through the instance delegate,
     * so a tag with no binding fails on first access, not when the presenter is built.
     */
    private val updateOurBloodCentresUseCase: NetworkUseCase<Void, ArrayList<OurBloodCentreResponseModel>> by instance(tag = "UpdateOurBloodCentresUseCase")
    private val getOurBloodCentresUseCase: UseCase<Void, ArrayList<OurBloodCentreViewModel>> by instance(tag = "GetOurBloodCentresUseCase")
    private val getDonationLocationByIdUseCase: UseCase<String, LocationViewModel> by instance(tag = "GetDonationLocationByIdUseCase")
    private val updateFavouriteLocationsUseCase: UseCase<Void, Void> by instance(tag = "UpdateFavouriteLocationsUseCase")
    private val getFavouriteLocationsUseCase: UseCase<Void, List<LocationViewModel>> by instance(tag = "GetFavouriteLocationsUseCase")
    private val setFavouriteLocationsUseCase: UseCase<List<String>, Void> by instance(tag = "SetFavouriteLocationsUseCase")

    private companion object {
        // allow the favourite locations data to be refresh only 10 seconds apart
        private const val MIN_SECONDS_BETWEEN_REFRESH = 10
    }

    /**
     * The centre model is preferred over the location model when the default section is rendered;
     * both stay null until their subscribers fill them.
     */
    private var defaultDonationCentreViewModel: OurBloodCentreViewModel? = null
    private var defaultDonationLocationViewModel: LocationViewModel? = null
    /**
     * Being lazy, this reads the view's user once, on first access, which needs the view attached,
     * so later changes to the user's default site are not seen by this presenter.
     */
    private val defaultDonationSiteId: String? by lazy { view.user?.defaultDonationSiteId }
    private var targetLocationViewModel: LocationViewModel? = null
    /**
     * The same list is cleared and refilled on each blood centre read and is handed to the view
     * with every favourites update.
     */
    private val bloodCentresList by lazy { ArrayList<OurBloodCentreViewModel>() }
    private val bloodCentresIdSet = HashSet<String>()
    private var isAddAction = false
    private var isInitialSetupDone: Boolean = false

    /**
     * Rebuilds the set from the current list on each call, so membership checks always match the
     * latest read; the same set instance is returned each time.
     */
    private fun getBloodCentresIdSet(): HashSet<String> =
        bloodCentresIdSet.also {
            it.clear()
            it.addAll(bloodCentresList.map { vm -> vm.donationSiteId })
        }

    /**
     * Cancels the subscriptions of all six use cases so that no subscriber calls the view after
     * the screen is gone.
     */
    override fun destroy() {
        updateOurBloodCentresUseCase.unsubscribe()
        getOurBloodCentresUseCase.unsubscribe()
        getDonationLocationByIdUseCase.unsubscribe()
        updateFavouriteLocationsUseCase.unsubscribe()
        getFavouriteLocationsUseCase.unsubscribe()
        setFavouriteLocationsUseCase.unsubscribe()
    }

    fun getDefaultLocation() {
        // Setup runs once until isInitialSetupDone is cleared. Refresh and reconnection clear it
        // first, so their calls load the data again.
        if (!isInitialSetupDone) {
            // With no default site the blood centre refresh and read are skipped, and the lookup
            // by id runs directly.
            if (defaultDonationSiteId == null) {
                view.hideDefaultLocationLoading()
                view.hideDefaultLocationLayout()
                view.hideDefaultLocationLayoutContainer()
                getLocations()
            } else {
                view.showDefaultLocationLoading()
                view.hideDefaultLocationLayout()
                view.showDefaultLocationLayoutContainer()
                updateOurBloodCentresUseCase.execute(UpdateOurBloodCentresSubscriber())
            }
            // Shown in both branches; it is hidden only at the end of the favourites chain or when
            // the favourites update fails.
            view.showFavouriteLocationsLoading()
            isInitialSetupDone = true
        }
    }

    fun onLocationClicked(location: LocationViewModel) {
        view.goToBookAppointmentScreen(location)
    }

    fun onDeleteLocationClicked(location: LocationViewModel) {
        // The first lambda runs when the removal is confirmed, and the second, empty one runs when
        // it is dismissed.
        view.showRemoveLocationMessage({
            //Delete and update list after
            targetLocationViewModel = location
            isAddAction = false
            view.showFavouriteLocationsLoading()
            view.disableListItems()
            // A false add flag makes the syncer build the new id list without this location.
            setFavouriteLocations(targetLocationViewModel!!, isAddAction)
        }, {

        })

    }

    fun onDefaultLocationClicked() {
        defaultDonationLocationViewModel?.let { view.goToBookAppointmentScreen(it) }
    }

    fun onLoginButtonClicked() {
        view.goToLoginScreen()
    }

    /**
     * Refetches only when at least MIN_SECONDS_BETWEEN_REFRESH seconds have passed since the last
     * stored fetch attempt, or when none is stored. For example, with an attempt at time t, a
     * reconnect at t+5s does nothing, and a reconnect at t+10s passes the >= check and reloads.
     */
    fun onInternetConnectionRestored() {
        // Re-enables the list even when no fetch follows, so a reconnect within the window still
        // unlocks items disabled during a removal.
        view.enableListItems()
        val lastFavouriteLocationFetchAttemptTimestamp = getLastFavouriteLocationFetchAttemptTimestamp(sharedPrefs)
        var shouldFetch = lastFavouriteLocationFetchAttemptTimestamp == null
        if (lastFavouriteLocationFetchAttemptTimestamp != null) {
            val currentCalendar = Calendar.getInstance()
            currentCalendar.time = lastFavouriteLocationFetchAttemptTimestamp
            currentCalendar.timeInMillis += (MIN_SECONDS_BETWEEN_REFRESH * 1000L)
            val minimumAllowedRefreshDate = currentCalendar.time
            val currentTime = Calendar.getInstance().time

            shouldFetch = (currentTime.time >= minimumAllowedRefreshDate.time)
        }
        if (shouldFetch) {
            // The guard is cleared first; otherwise getDefaultLocation would return without doing
            // anything.
            isInitialSetupDone = false
            getDefaultLocation()
        }
    }

    fun onDataRefreshRequested() {
        isInitialSetupDone = false
        getDefaultLocation()
    }

    private fun getLocations() {
        getDonationLocationByIdUseCase.execute(GetLocationByIdSubscriber(), defaultDonationSiteId)
    }

    private fun getFavouriteLocations() {
        updateFavouriteLocationsUseCase.execute(UpdateFavouriteLocationsSubscriber())
    }

    private fun setFavouriteLocations(locationViewModel: LocationViewModel, isAddAction: Boolean) {
        setFavouriteLocationsUseCase.execute(
            SetFavouriteLocationsSubscriber(),
            favouriteLocationsSyncer.getNewFavouriteSiteIdsIfAddedOrRemoved(locationViewModel, isAddAction)
        )
    }

    /**
     * The default section is hidden only when both lookups produced nothing; otherwise the centre
     * details win, and the location details are used only when no centre matched.
     */
    private fun processAvailableDefaultLocationData() {
        if (defaultDonationCentreViewModel == null && defaultDonationLocationViewModel == null) {
            view.hideDefaultLocationLayout()
            view.hideDefaultLocationLayoutContainer()
        } else {
            view.showDefaultLocationLayout()
            defaultDonationCentreViewModel?.let { view.updateDefaultDonationLocationDetails(it) }
                ?: run {
                    defaultDonationLocationViewModel?.let { view.updateDefaultDonationLocationDetails(it) }
                }
        }
    }

    /**
     * Emitted items are ignored; completion and error both go on to read the stored blood centres,
     * so a failed network refresh still shows what the local read returns.
     */
    private inner class UpdateOurBloodCentresSubscriber : Subscriber<ArrayList<OurBloodCentreResponseModel>>() {
        override fun onCompleted() {
            getOurBloodCentresUseCase.execute(GetOurBloodCentresSubscriber())
        }

        override fun onError(e: Throwable?) {
            getOurBloodCentresUseCase.execute(GetOurBloodCentresSubscriber())
        }

        override fun onNext(t: ArrayList<OurBloodCentreResponseModel>?) {
       }
    }

    /**
     * Ends the same way on completion or error, by starting the lookup of the default location by
     * id.
     */
    private inner class GetOurBloodCentresSubscriber : Subscriber<ArrayList<OurBloodCentreViewModel>>() {
        override fun onCompleted() {
            getLocations()
        }

        override fun onError(e: Throwable?) {
            getLocations()
        }

        /**
         * Replaces the whole list. If the default site id matches a centre, the first centre with
         * that id becomes the default; for example, with centres A and B and a default id of B, B
         * is chosen.
         */
        override fun onNext(results: ArrayList<OurBloodCentreViewModel>) {
            bloodCentresList.clear()
            bloodCentresList.addAll(results)
            if (results.isNotEmpty()) {
                defaultDonationSiteId?.let {
                    if (it in getBloodCentresIdSet()) {
                        val result = bloodCentresList.filter { tVm -> tVm.donationSiteId == it }
                        defaultDonationCentreViewModel = result.first()
                    }
                }
            }
        }
    }

    /**
     * Completion and error both hide the loader, render whatever default data is held, and start
     * the favourites chain, so a failed lookup does not block the list.
     */
    private inner class GetLocationByIdSubscriber : Subscriber<LocationViewModel>() {
        override fun onCompleted() {
            view.hideDefaultLocationLoading()
            processAvailableDefaultLocationData()
            getFavouriteLocations()
        }

        override fun onNext(model: LocationViewModel?) {
            model?.let {
                defaultDonationLocationViewModel = it // Getting the default donation location for default location view
            }
        }

        override fun onError(e: Throwable?) {
            view.hideDefaultLocationLoading()
            processAvailableDefaultLocationData()
            getFavouriteLocations()
        }
    }

    /**
     * On success the refreshed favourites are read. On error the chain stops here, with a banner
     * and message and the loader hidden.
     */
    private inner class UpdateFavouriteLocationsSubscriber : Subscriber<Void>() {
        override fun onCompleted() {
            // Now let's get locations!
            getFavouriteLocationsUseCase.execute(GetFavouriteLocationsSubscriber())
        }

        override fun onError(e: Throwable?) {
            view.requestServerErrorBanner()
            view.showErrorMessage("Error connecting to server. Please try again later.")
            view.hideFavouriteLocationsLoading()
        }

        override fun onNext(t: Void?) {
        }
    }

    /**
     * onNext stores the list in the syncer, and both completion and error render from the syncer.
     * An error therefore shows the last stored favourites, with the add message chosen by whether
     * the syncer allows more locations.
     */
    private inner class GetFavouriteLocationsSubscriber : Subscriber<List<LocationViewModel>>() {
        override fun onCompleted() {
            val isMaxFavouritesReached = if (favouriteLocationsSyncer.isAllowedToAddMoreLocations()) {
                MyDonationLocationsView.MessageType.ADD_ENABLED
            } else {
                MyDonationLocationsView.MessageType.MAX_REACHED
            }
            view.updateFavouriteLocationDetails(favouriteLocationsSyncer.getFavouriteLocations(), bloodCentresList, isMaxFavouritesReached, true)
            view.hideFavouriteLocationsLoading()
            view.enableListItems()
        }

        override fun onError(e: Throwable?) {
            val isMaxFavouritesReached = if (favouriteLocationsSyncer.isAllowedToAddMoreLocations()) {
                MyDonationLocationsView.MessageType.ADD_ENABLED
            } else {
                MyDonationLocationsView.MessageType.MAX_REACHED
            }
            view.updateFavouriteLocationDetails(favouriteLocationsSyncer.getFavouriteLocations(), bloodCentresList, isMaxFavouritesReached, true)
            view.hideFavouriteLocationsLoading()
            view.enableListItems()
        }

        override fun onNext(t: List<LocationViewModel>?) {
            t?.let {
                favouriteLocationsSyncer.updateFavouriteLocations(it)
            }
        }
    }

    /**
     * A successful save re-reads the favourites. A failed save re-runs the full update-and-read
     * chain, so the list is rebuilt from the server state.
     */
    private inner class SetFavouriteLocationsSubscriber : Subscriber<Void>() {
        override fun onCompleted() {
            getFavouriteLocationsUseCase.execute(GetFavouriteLocationsSubscriber())
        }

        override fun onError(e: Throwable?) {
            //TODO revert changes
            updateFavouriteLocationsUseCase.execute(UpdateFavouriteLocationsSubscriber())
            view.requestServerErrorBanner()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        override fun onNext(t: Void?) {
        }
    }

    /**
     * Re-renders the favourites from the syncer's current state without any use case call, passing
     * false where the subscribers pass true as the last argument.
     */
    fun onCoordinateFavouriteLocationUpdateChanges() {
        val isMaxFavouritesReached = if (favouriteLocationsSyncer.isAllowedToAddMoreLocations()) {
            MyDonationLocationsView.MessageType.ADD_ENABLED
        } else {
            MyDonationLocationsView.MessageType.MAX_REACHED
        }
        view.updateFavouriteLocationDetails(favouriteLocationsSyncer.getFavouriteLocations(), bloodCentresList, isMaxFavouritesReached, false)
        view.hideFavouriteLocationsLoading()
        view.enableListItems()
    }
}
