/*
 * Runs location searches and location-data refreshes for a search view, with a bounded retry loop
 * for the refresh. performSearch feeds results to the view's adapter. onInternetConnectionRestored
 * and onDataRefreshRequested both end in updateLocations, which counts attempts in apiCallAttempt.
 * On error, a retry is reposted through retryHandler until the count reaches MAX_API_CALLS. The
 * counter and the handler are shared by every refresh path, and destroy() clears pending retries.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences
import android.os.Handler
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getLastLocationFetchAttemptTimestamp
import nz.co.lanvivio.ui.views.SearchLocationView
import rx.Subscriber
import java.util.ArrayList
import java.util.Calendar

class SearchLocationPresenter(private val sharedPrefs: SharedPreferences) : Presenter<SearchLocationView>() {

    private companion object {
        /**
         * With the increment in updateLocations, a chain makes at most three calls: attempts 1 and
         * 2 fail and retry, and attempt 3 fails and shows the server error banner.
         */
        private const val MAX_API_CALLS = 3
        private const val API_CALL_DELAY = 3000L
    }

    val searchLocationsUseCase: UseCase<String, ArrayList<LocationViewModel>>
            by injector.instance(tag = "SearchLocationsUseCase")

    val updateLocationsUseCase: UseCase<Void, Void>
            by injector.instance(tag = "UpdateLocationsUseCase")

    private var apiCallAttempt = 0
    private val retryHandler: Handler by lazy { Handler() }

    override fun destroy() {
        searchLocationsUseCase.unsubscribe()
        updateLocationsUseCase.unsubscribe()
        retryHandler.removeCallbacksAndMessages(null)
    }

    fun performSearch(params: String) {
        // Ends the subscription of any earlier search before starting a new one.
        searchLocationsUseCase.unsubscribe()
        view.showLoading()
        searchLocationsUseCase.execute(SearchLocationsSubscriber(), params)
    }

    fun onInternetConnectionRestored() {

        val lastLocationUpdate = getLastLocationFetchAttemptTimestamp(sharedPrefs)
        // With no recorded fetch attempt the update runs at once. Otherwise it runs only when at
        // least 10000 ms have passed since that attempt, so an attempt 4 s ago is skipped and one
        // 10 s ago is allowed.
        var updateAllowed = lastLocationUpdate == null

        if (lastLocationUpdate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = lastLocationUpdate
            calendar.timeInMillis += 10000
            val diff = calendar.time
            val now = Calendar.getInstance().time

            updateAllowed = now >= diff
        }

        if (updateAllowed)
            updateLocations()
    }

    fun onDataRefreshRequested() {
        updateLocations()
    }

    private fun updateLocations() {
        // Counts calls since the last success; it is reset to 0 when a call completes or the retries end.
        apiCallAttempt++
        view.showLoading()
        updateLocationsUseCase.execute(UpdateLocationsSubscriber())
    }

    private inner class UpdateLocationsSubscriber : Subscriber<Void>() {

        override fun onCompleted() {
            apiCallAttempt = 0
            view.hideLoading()
        }

        override fun onNext(ignore: Void?) {
            apiCallAttempt = 0
        }

        override fun onError(e: Throwable?) {
            if (apiCallAttempt < MAX_API_CALLS) {
                retryHandler.postDelayed({
                    // The retry runs only if the view reports a connection; otherwise nothing is
                    // rescheduled and loading is hidden.
                    if (view.hasInternetConnection()) {
                        // Drops the failed subscription before updateLocations adds one to the
                        // attempt count.
                        updateLocationsUseCase.unsubscribe()
                        updateLocations()
                    } else {
                        apiCallAttempt = 0
                        view.hideLoading()
                    }
                }, API_CALL_DELAY)
            } else {
                // Removes any retry still queued on the handler before resetting the counter, so
                // the chain stops here.
                retryHandler.removeCallbacksAndMessages(null)
                apiCallAttempt = 0
                view.hideLoading()
                view.requestServerErrorBanner()
            }
        }
    }

    private inner class SearchLocationsSubscriber : Subscriber<ArrayList<LocationViewModel>>() {

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<LocationViewModel>) {
            (view as SearchLocationView).populateAdapter(results)
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
        }

    }
}
