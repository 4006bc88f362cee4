/*
 * Drives the team details screen. With no model given, it first runs the update-by-id call for the
 * user's group; when that completes, it fetches the team and renders it through the same path as a
 * model that was passed in. Join and leave both send one edit request, then fetch user info and
 * open the profile. Failed update and edit calls are retried on the handler after a fixed delay,
 * and the shared attempt counter and isJoinAction decide the retry. destroy drops pending retries
 * and unsubscribes all four use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.res.Resources
import android.os.Handler

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateTeamRedRequestModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.TeamRedGroupDetailsView

import rx.Subscriber

class TeamRedGroupDetailsPresenter(private val resources: Resources) : Presenter<TeamRedGroupDetailsView>() {

    private val updateTeamByIdUseCase: UseCase<String, Void> by injector.instance("UpdateTeamByIdUseCase")
    private val getTeamByIdUseCase: UseCase<String, TeamViewModel> by injector.instance("GetTeamByIdUseCase")
    /**
     * The no-argument constructor binds to the looper of the thread that first reads this
     * property, so delayed retries run on that thread.
     */
    private val retryHandler: Handler by lazy { Handler() }
    /**
     * Remembered so a delayed retry repeats the same action, and passed to the profile navigation
     * to say which action finished.
     */
    private var isJoinAction: Boolean = false

    private val editTeamRedUseCase: NetworkUseCase<UpdateTeamRedRequestModel, ArrayList<TeamRedResponseModel>> by injector.instance("EditTeamRedUseCase")
    private val getUserInfoUseCase: NetworkUseCase<Void, UserInfoModel> by injector.instance("GetUserInfoUseCase")

    private var teamViewModel: TeamViewModel? = null
    /**
     * Shared by the team load and join/leave calls and reset when the retries run out, so three
     * attempts in a row across both flows; e.g. two failed loads leave one try for join.
     */
    private var apiCallAttempt = 0

    /**
     * Pending retries are removed before unsubscribing, so a delayed callback cannot start a new
     * call on a torn-down presenter.
     */
    override fun destroy() {
        retryHandler.removeCallbacksAndMessages(null)
        editTeamRedUseCase.unsubscribe()
        getUserInfoUseCase.unsubscribe()
        updateTeamByIdUseCase.unsubscribe()
        getTeamByIdUseCase.unsubscribe()
    }

    fun showGroupDetails(teamViewModel: TeamViewModel?) {
        if (teamViewModel == null) {
            view.showLoading()
            view.hideMainContent()
            retrieveTeams()
        } else {
            view.hideLoading()
            view.showMainContent()
            this.teamViewModel = teamViewModel
            // The logo URL is the configured base string with the donation group id appended
            // directly, with no separator added.
            view.updateTeamDetails(teamViewModel, resources.getString(R.string.team_red_logos_base_url) + teamViewModel.donationGroupId)
            view.updateMyContributions(view.getUser())
            // Runs after teamViewModel is assigned because the membership check compares against
            // it.
            handleCtaVisibility()
        }
    }

    fun onApproximateLivesSavedClicked() {
        view.showTotalLivesSavedDialog()
    }

    /**
     * Hiding the button before the call stops a second tap sending a duplicate request. The retry
     * path calls this method again, so each retry counts as one more attempt.
     */
    fun onJoinGroupClicked() {
        view.showCtaLoading()
        view.hideJoinButton()
        apiCallAttempt++
        isJoinAction = true
        editTeamRedUseCase.execute(EditTeamRedSubscriber(), UpdateTeamRedRequestModel(teamViewModel?.donationGroupId))
    }

    fun onLeaveGroupClicked() {
        view.showCtaLoading()
        view.hideLeaveButton()
        apiCallAttempt++
        isJoinAction = false
        // A null donation group id in the request is what distinguishes leave from join.
        editTeamRedUseCase.execute(EditTeamRedSubscriber(), UpdateTeamRedRequestModel(null))
    }

    fun onPrivacyPolicyClicked() {
        if (view.hasInternetConnection()) {
            view.navigateToUrl(resources.getString(R.string.url_privacy_policy))
        } else {
            view.showInternetConnectionErrorDialog()
        }
    }

    fun onInternetConnectionFailed() {
        view.disableJoinButton()
        view.disableLeaveButton()
    }

    fun onInternetConnectionRestored() {
        view.enableJoinButton()
        view.enableLeaveButton()
    }

    /**
     * Reloads only when nothing is shown yet; once a model is set, a refresh does nothing.
     */
    fun onDataRefreshRequested() {
        if (teamViewModel == null) {
            view.showLoading()
            retrieveTeams()
        }
    }

    /**
     * If the user has no group id, no call is made, although the attempt counter still goes up.
     */
    private fun retrieveTeams() {
        apiCallAttempt++
        view.getUser().teamRedGroupId?.let { updateTeamByIdUseCase.execute(UpdateTeamByIdSubscriber(), it) }
    }

    /**
     * Looks the team up by the user's own group id, not by any displayed model.
     */
    private fun retrieveTeamInfo() {
        view.getUser().teamRedGroupId?.let { getTeamByIdUseCase.execute(GetTeamSubscriber(), it) }
    }

    private fun handleCtaVisibility() {
        // A user whose group id equals the shown team's id is treated as a member; two null ids
        // also compare equal here.
        if (view.getUser().teamRedGroupId == teamViewModel?.donationGroupId) {
            view.showMyContributions()
            view.showGroupDetailsHeader()
            view.hidePrivacyPolicy()
            view.showLeaveButton()
            view.hideJoinButton()
        } else {
            view.showPrivacyPolicy()
            view.hideMyContributions()
            view.hideGroupDetailsHeader()
            view.showJoinButton()
            view.hideLeaveButton()
        }
    }

    private inner class UpdateTeamByIdSubscriber : Subscriber<Void>() {
        override fun onError(e: Throwable?) {
            // Retry after a delay until the attempt limit is reached
            if (apiCallAttempt < 3) {
                // The connection is checked again once the delay ends; when offline, the loop
                // stops with the banner and the counter is left unchanged.
                retryHandler.postDelayed({
                    if (view.hasInternetConnection()) {
                        // The previous subscription is dropped before the call is executed again.
                        updateTeamByIdUseCase.unsubscribe()
                        retrieveTeams()
                    } else {
                        view.hideLoading()
                        view.requestServerErrorBanner()
                    }
                }, API_CALL_RETRY_DELAY)
            } else {
                // Example: the first load sets the counter to 1 and fails, and the retries raise
                // it to 2 and then 3. When the third attempt fails, 3 < 3 is false, so this branch
                // resets the counter to 0 and reports the error.
                retryHandler.removeCallbacksAndMessages(null)
                apiCallAttempt = 0
                view.hideLoading()
                view.requestServerErrorBanner()
                view.showErrorMessage("Error connecting to server. Please try again later.")
            }
        }

        override fun onNext(v: Void?) {}

        override fun onCompleted() {
            // Completion, not onNext, moves the flow on, since this call emits no useful value.
            retrieveTeamInfo()
        }
    }

    private inner class GetTeamSubscriber : Subscriber<TeamViewModel>() {
        override fun onNext(model: TeamViewModel?) {
            // A null model is ignored; a non-null one goes through the same rendering path as a
            // model passed in by the caller.
            if (model != null) {
                showGroupDetails(model)
            }
        }

        override fun onCompleted() {}

        /**
         * The team fetch has no retry; a single failure shows the error straight away.
         */
        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.requestServerErrorBanner()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }
    }

    private inner class EditTeamRedSubscriber : Subscriber<ArrayList<TeamRedResponseModel>>() {

        override fun onCompleted() {
            // Success of the edit is taken from completion alone, and the returned list is not
            // read.
            getUserInfoUseCase.execute(GetUserInfoSubscriber())
        }

        override fun onError(e: Throwable?) {
            // Repeat the last join/leave action after a delay until the attempt limit is reached
            if (apiCallAttempt < 3) {
                retryHandler.postDelayed({
                    if (view.hasInternetConnection()) {
                        editTeamRedUseCase.unsubscribe()
                        if (isJoinAction) {
                            onJoinGroupClicked()
                        } else {
                            onLeaveGroupClicked()
                        }
                    } else {
                        // When offline, the controls are restored by handleCtaVisibility, which
                        // shows the button that matches the unchanged membership.
                        view.hideCtaLoading()
                        handleCtaVisibility()
                    }
                }, API_CALL_RETRY_DELAY)
            } else {
                retryHandler.removeCallbacksAndMessages(null)
                apiCallAttempt = 0
                view.hideCtaLoading()
                handleCtaVisibility()
                view.requestServerErrorBanner()
                view.showErrorMessage("Error connecting to server. Please try again later.")
            }
        }

        override fun onNext(list: ArrayList<TeamRedResponseModel>?) {
        }

    }

    private inner class GetUserInfoSubscriber : Subscriber<UserInfoModel>() {

        override fun onCompleted() {
            view.navigateToMyProfile(isJoinAction)
        }

        override fun onNext(model: UserInfoModel?) {
        }

        /**
         * Navigation also happens on error, so a failed user-info fetch does not block showing the
         * join or leave result.
         */
        override fun onError(e: Throwable?) {
            view.navigateToMyProfile(isJoinAction)
        }

    }

    private companion object {
        /**
         * Delay in milliseconds before each retry of the update or edit call.
         */
        private const val API_CALL_RETRY_DELAY = 3000L
    }

}
