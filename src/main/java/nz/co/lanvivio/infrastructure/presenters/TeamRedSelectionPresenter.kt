/*
 * Presenter for the team selection screen. getTeams shows loading, disables search and runs the
 * update use case. When the update completes or fails, the get use case reads the stored teams and
 * shows them. A failed update is retried after 3000 ms while fewer than three attempts have been
 * made. After that, the counter resets and an error is shown. Search is enabled again when the
 * read completes or fails. destroy drops pending retries and unsubscribes both use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.os.Handler

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.TeamRedSelectionView

import rx.Subscriber

class TeamRedSelectionPresenter : Presenter<TeamRedSelectionView>() {

    private companion object {

    }

    val updateTeamsUseCase: UseCase<Void, Void> by injector.instance("UpdateTeamsUseCase")

    val getTeamsUseCase: UseCase<Void, ArrayList<TeamViewModel>> by injector.instance("GetTeamsUseCase")

    /**
     * The lazy no-argument Handler uses the Looper of the thread that first touches it, so posted
     * retries run on that thread.
     */
    private val retryHandler: Handler by lazy { Handler() }

    /**
     * Incremented by every getTeams call, including refreshes and reconnects, and reset when the
     * retries run out, so the retry limit counts all of them until then.
     */
    private var apiCallAttempt = 0

    override fun destroy() {
        // Removing pending callbacks first stops a queued retry from calling getTeams and the view
        // after destroy.
        retryHandler.removeCallbacksAndMessages(null)
        updateTeamsUseCase.unsubscribe()
        getTeamsUseCase.unsubscribe()
    }

    fun getTeams() {
        view.showLoading()
        view.disableSearch()
        // With repeated failures the count goes 1 and 2, each scheduling a retry, then 3, which
        // stops retrying, so the update runs three times in all.
        apiCallAttempt++
        updateTeamsUseCase.execute(UpdateTeamsSubscriber())
    }

    fun onOptionsSelected(id: Int) {
        when (id) {
            R.id.action_team_red_search -> {
                view.navigateToTeamRedSearch()
            }

            R.id.action_team_red_enquiry -> {
                view.showTeamRedEnquiryDialog()
            }
        }
    }

    fun onTeamRedClicked(item: TeamViewModel) {
        view.navigateToTeamRedGroupDetails(item)
    }

    fun onTeamRedEnquiryDialogPositiveButtonClicked() {
        if (view.hasInternetConnection()) {
            view.navigateToUrl("https://www.lanvivio.co.nz/teamred/make-an-enquiry/")
        } else {
            view.showInternetConnectionErrorDialog()
        }
    }

    fun onInternetConnectionFailed() {

    }

    fun onInternetConnectionRestored() {
        getTeams()
    }

    fun onDataRefreshRequested() {
        getTeams()
    }

    private inner class UpdateTeamsSubscriber : Subscriber<Void>() {
        override fun onCompleted() {
            // Get a copy of the current teams to display so long as the update was 
            // successful.
            getTeamsUseCase.execute(GetTeamsSubscriber())
        }

        override fun onError(e: Throwable?) {
            // Still display the teams that are already available.
            getTeamsUseCase.execute(GetTeamsSubscriber())

            // Retry the API call after 3 seconds, up to 3 attempts in total.
            if (apiCallAttempt < 3) {
                retryHandler.postDelayed({
                    // When offline at that moment, no new retry is scheduled, and a later
                    // reconnect or refresh continues the same count.
                    if (view.hasInternetConnection()) {
                        // The previous update subscription is dropped before getTeams starts a new
                        // one.
                        updateTeamsUseCase.unsubscribe()
                        getTeams()
                    }
                }, 3000)
            } else {
                retryHandler.removeCallbacksAndMessages(null)
                // The reset lets the next manual refresh or reconnect start a fresh run of three
                // attempts.
                apiCallAttempt = 0
                view.hideLoading()
                view.requestServerErrorBanner()
                view.showErrorMessage("Error connecting to server. Please try again later.")
            }
        }

        override fun onNext(void: Void?) {

        }
    }

    private inner class GetTeamsSubscriber : Subscriber<ArrayList<TeamViewModel>>() {
        override fun onCompleted() {
            // Search is enabled again on both success and failure, matching disableSearch in
            // getTeams.
            view.hideLoading()
            view.enableSearch()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.enableSearch()
        }

        override fun onNext(teamViewModels: ArrayList<TeamViewModel>?) {
            if (teamViewModels == null) {
                return
            }

            // An empty list leaves whatever the adapter already shows.
            if (teamViewModels.isNotEmpty()) {
                view.populateAdapter(teamViewModels.toList())
            }
        }
    }
}
