/*
 * Presents a map of locations and the user's favourite locations, driving a chain of use-case
 * subscribers that report back to a LocationsMapView. getLocations runs the update use case, then
 * the get-locations use case, whose results are sorted by distance before being shown. Once the
 * update completes and the view has a user, favourites are loaded and pushed into both the
 * FavouriteLocationsSyncer and the view. Toggling a favourite sends the new site-id list, then
 * reloads favourites and reports whether the location is now a favourite. The fields
 * prePopulatedLocation and bloodType are set by getLocations and read by later callbacks.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences

import com.github.salomonbrys.kodein.instance

import java.util.Calendar

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.sync.FavouriteLocationsSyncer
import nz.co.lanvivio.infrastructure.utils.getDistanceToCurrentLocation
import nz.co.lanvivio.infrastructure.utils.getLastLocationFetchAttemptTimestamp
import nz.co.lanvivio.ui.views.LocationsMapView

import rx.Subscriber

class LocationsMapPresenter(private val sharedPrefs: SharedPreferences, private val favouriteLocationsSyncer: FavouriteLocationsSyncer) : Presenter<LocationsMapView>() {

    private val updateLocationsUseCase: UseCase<Void, Void> by injector.instance("UpdateLocationsUseCase")
    private val getLocationsUseCase: UseCase<String, ArrayList<LocationViewModel>> by injector.instance("GetLocationsUseCase")
    private val updateFavouriteLocationsUseCase: UseCase<Void, Void> by injector.instance("UpdateFavouriteLocationsUseCase")
    private val getFavouriteLocationsUseCase: UseCase<Void, List<LocationViewModel>> by injector.instance("GetFavouriteLocationsUseCase")
    private val setFavouriteLocationsUseCase: UseCase<List<String>, Void> by injector.instance("SetFavouriteLocationsUseCase")
    private var prePopulatedLocation: LocationViewModel? = null
    private var bloodType: String? = null

    /**
     * Read from the view on each access, so it reflects whichever user the view holds at that
     * moment.
     */
    private val user: UserInfoModel?
        get() = view.user

    /**
     * Unsubscribes all five use cases, so callbacks stop touching the view after teardown.
     */
    override fun destroy() {
        updateLocationsUseCase.unsubscribe()
        getLocationsUseCase.unsubscribe()
        updateFavouriteLocationsUseCase.unsubscribe()
        getFavouriteLocationsUseCase.unsubscribe()
        setFavouriteLocationsUseCase.unsubscribe()
    }

    fun getLocations(prePopulatedLocation: LocationViewModel?, bloodType: String?) {
        this.prePopulatedLocation = prePopulatedLocation
        this.bloodType = bloodType
        view.showLoading()
        // The locations load and the loading indicator are ended only by the subscriber chain that
        // starts here.
        updateLocationsUseCase.execute(UpdateLocationsSubscriber())
    }

    fun onInternetConnectionRestored() {
        val lastTimestamp = getLastLocationFetchAttemptTimestamp(sharedPrefs)
        var timeCheckPassed: Boolean

        // With no recorded fetch attempt there is nothing to wait for, so the refresh runs at
        // once.
        if (lastTimestamp == null) {
            timeCheckPassed = true
        } else {
            val calendar = Calendar.getInstance()
            calendar.time = lastTimestamp
            // Example: a last attempt at 12:00:00 plus the 10000 ms cooldown allows a refresh from
            // 12:00:10 on; anything earlier is skipped.
            calendar.timeInMillis += SYNC_COOLDOWN
            timeCheckPassed = Calendar.getInstance().time >= calendar.time
        }

        if (timeCheckPassed) {
            updateLocations()
        }
    }

    fun onDataRefreshRequested() {
        updateLocations()
    }

    fun onCoordinateFavouriteLocationUpdateChanges() {}

    fun setFavouriteLocations(location: LocationViewModel, added: Boolean) {
        view.showFavouriteLoading()
        // The syncer builds the full new list of site ids with this location added or removed, and
        // that list is the use case's parameter.
        setFavouriteLocationsUseCase.execute(SetFavouriteLocationsSubscriber(location), favouriteLocationsSyncer.getNewFavouriteSiteIdsIfAddedOrRemoved(location, added))
    }

    fun isAllowedToAddMoreLocations(): Boolean {
        return favouriteLocationsSyncer.isAllowedToAddMoreLocations()
    }

    fun isLocationInFavourite(location: LocationViewModel): Boolean {
        return favouriteLocationsSyncer.isInFavourites(location)
    }

    private fun getFavouriteLocationsOnStartUp() {
        updateFavouriteLocationsUseCase.execute(UpdateFavouriteLocationsSubscriber(null))
    }

    /**
     * Does not run a use case itself; it shows loading and leaves the reload to the view's
     * refreshData.
     */
    private fun updateLocations() {
        view.showLoading()
        view.refreshData()
    }

    private fun sortLocationsByDistance(locations: ArrayList<LocationViewModel>): List<LocationViewModel> {
        val currentLocation = view.getLocation()
        val sortedLocations = ArrayList<LocationViewModel>()

        if (currentLocation != null && !locations.isEmpty()) {
            // descending by distance, so the nearest location ends up last
            sortedLocations.addAll(locations.sortedWith(Comparator{ locationOne, locationTwo ->
                val distanceOne = locationTwo.getDistanceToCurrentLocation(currentLocation)?.toFloat()
                val distanceTwo = locationOne.getDistanceToCurrentLocation(currentLocation)?.toFloat()
                compareValues(distanceOne, distanceTwo)
            }))
            // Safe to index because the list was checked non-empty; the last element is the
            // nearest one.
            val nearestLocation = sortedLocations[sortedLocations.size - 1]
            view.setCameraLocation(nearestLocation.latitude, nearestLocation.longitude)
        } else {
            sortedLocations.addAll(locations)
        }

        return sortedLocations
    }

    private inner class UpdateLocationsSubscriber : Subscriber<Void>() {

        override fun onNext(aVoid: Void?) {
            // An update only triggers a fetch when it emits; the fetched list is then sorted and
            // shown.
            getLocationsUseCase.execute(GetLocationsSubscriber(), null)
        }

        override fun onCompleted() {
            view.hideLoading()
            // Favourites are only loaded when the view reports a signed-in user.
            user?.let { getFavouriteLocationsOnStartUp() }
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.requestServerErrorBanner()
            // Even after a failed update, the locations use case still runs, so the map can show
            // what it returns.
            getLocationsUseCase.execute(GetLocationsSubscriber(), null)
        }
    }

    private inner class GetLocationsSubscriber : Subscriber<ArrayList<LocationViewModel>>() {

        override fun onNext(results: ArrayList<LocationViewModel>) {
            view.showLocations(sortLocationsByDistance(results))
            // Runs after the sort, so a prepopulated location overrides the camera move to the
            // nearest location.
            prePopulatedLocation?.let {
                view.setCameraLocation(it.latitude, it.longitude)
            }
        }

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
        }
    }

    /**
     * At startup affectedLocation is null, so the favourite spinner and message callbacks below
     * are skipped.
     */
    private inner class UpdateFavouriteLocationsSubscriber internal constructor(private val affectedLocation: LocationViewModel?) : Subscriber<Void>() {

        override fun onCompleted() {
            // Favourites are reloaded on completion and on error alike, so the view gets whatever
            // list is available.
            getFavouriteLocationsUseCase.execute(GetFavouriteLocationsSubscriber(affectedLocation))
        }

        override fun onError(e: Throwable?) {
            getFavouriteLocationsUseCase.execute(GetFavouriteLocationsSubscriber(affectedLocation))
        }

        override fun onNext(aVoid: Void?) {}
    }

    private inner class GetFavouriteLocationsSubscriber internal constructor(private val affectedLocation: LocationViewModel?) : Subscriber<List<LocationViewModel>>() {

        override fun onNext(favouriteLocations: List<LocationViewModel>?) {
            if (favouriteLocations != null) {
                // The syncer is updated before onCompleted runs, so isInFavourites there sees the
                // new list.
                favouriteLocationsSyncer.updateFavouriteLocations(favouriteLocations)
                view.updateFavouriteLocations(favouriteLocations)
            }
        }

        override fun onCompleted() {
            affectedLocation?.let {
                val isNowInFavourite = favouriteLocationsSyncer.isInFavourites(it) // if post call to server, triggered from this location action, was successfull, we'll see a diff there
                view.hideFavouriteLoading()
                view.showFavouriteMessage(isNowInFavourite, affectedLocation)
            }
        }

        override fun onError(e: Throwable?) {
            // Errors from the startup load (null location) are silent; only a user-triggered
            // change shows the banner.
            affectedLocation?.let {
                view.hideFavouriteLoading()
                view.requestServerErrorBanner()
            }
        }
    }

    private inner class SetFavouriteLocationsSubscriber internal constructor(private val affectedLocation: LocationViewModel) : Subscriber<Void>() {

        override fun onCompleted() {}

        override fun onError(e: Throwable?) {
            view.hideFavouriteLoading()
            view.requestServerErrorBanner()
        }

        /**
         * The favourite refresh is chained from onNext, so it runs only when the set use case
         * emits a value.
         */
        override fun onNext(aVoid: Void?) {
            getFavouriteLocationsUseCase.execute(GetFavouriteLocationsSubscriber(affectedLocation))
        }
    }

    companion object {

        /**
         * Cooldown in milliseconds, 10 seconds, used by onInternetConnectionRestored.
         */
        private const val SYNC_COOLDOWN = (10 * 1000).toLong()
    }
}
