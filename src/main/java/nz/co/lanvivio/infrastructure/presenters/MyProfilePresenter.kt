/*
 * Drives the profile screen: it shows the user's details and locally saved picture, then refreshes
 * the user's team group through a chain of use cases. getTeams runs the update use case first, and
 * its subscriber's onCompleted starts the team fetch, whose subscriber caches the result in
 * teamViewModel for click navigation. Failed updates are retried on a Handler and counted in
 * apiCallAttempt, which getTeams increments and the subscribers reset. Editing the profile goes
 * through the MSAL provider, then reloads user info and restarts getTeams. destroy cancels all
 * three subscriptions and any pending retry.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.utils.deleteProfileImage
import nz.co.lanvivio.infrastructure.utils.getMyProfileImage
import nz.co.lanvivio.infrastructure.utils.saveProfileImage
import nz.co.lanvivio.infrastructure.utils.setMyProfileImage
import nz.co.lanvivio.ui.views.MyProfileView

import rx.Subscriber

class MyProfilePresenter(
    private val sharedPrefs: SharedPreferences, private val msalProvider: MsalProviderMultiple
) :
    Presenter<MyProfileView>() {
    private val updateTeamByIdUseCase: UseCase<String, Void>
            by instance("UpdateTeamByIdUseCase")
    private val getTeamByIdUseCase: UseCase<String, TeamViewModel>
            by instance("GetTeamByIdUseCase")
    private val getUserInfoUseCase: NetworkUseCase<Void, UserInfoModel>
            by instance("GetUserInfoUseCase")
    /**
     * Read from the view's user on first access only, so every later getTeams call reuses that
     * same id.
     */
    private val teamId: String? by lazy { view.getUser().teamRedGroupId }
    private var teamViewModel: TeamViewModel? = null
    /**
     * Counts consecutive update attempts and is compared against 3 in
     * UpdateTeamByIdSubscriber.onError.
     */
    private var apiCallAttempt = 0
    private val retryHandler: Handler by lazy {
        Handler()
    }

    override fun destroy() {
        updateTeamByIdUseCase.unsubscribe()
        getTeamByIdUseCase.unsubscribe()
        getUserInfoUseCase.unsubscribe()
        // Clearing pending callbacks stops a queued three-second retry from calling getTeams after
        // the presenter is destroyed.
        retryHandler.removeCallbacksAndMessages(null)
    }

    //#region Public Methods
    fun getTeams() {
        // User details and the saved image are shown straight from local data, before any network
        // call.
        val user = view.getUser()
        view.updateProfileDetails(user)
        val profileImagePath = getMyProfileImage(sharedPrefs)
        if (profileImagePath != null) view.updateProfileImage(profileImagePath)
        view.showTeamRedGroup()

        // The tile stays disabled while loading; it is re-enabled just below when there is no team
        // id, otherwise by GetTeamSubscriber.
        view.showTeamRedGroupLoading()
        view.disableTeamRedGroup()
        teamId?.let {
            // Incremented before each execute, so the first attempt leaves it at 1 and a third
            // consecutive failure sees 3.
            apiCallAttempt++
            updateTeamByIdUseCase.execute(UpdateTeamByIdSubscriber(), it)
        }
            ?: run {
                view.enableTeamRedGroup()
                view.hideTeamRedGroupLoading()
            }
    }

    fun updateProfileImage(bitmap: Bitmap, context: Context) {
        val user = view.getUser()
        // The old image file is deleted before prefs are pointed at the new path, so the previous
        // file is not left behind.
        getMyProfileImage(sharedPrefs)?.let {
            deleteProfileImage(it)
        }
        val profileImagePath = saveProfileImage(user, bitmap, context)
        setMyProfileImage(sharedPrefs, profileImagePath)
        view.updateProfileImage(profileImagePath)
    }

    fun editProfile(activity: AppCompatActivity, username: String?) {
        view.showLoading()
        // Both the success and the error callback reload user info, so the screen is refreshed and
        // loading is hidden whatever the edit outcome.
        msalProvider.editProfile(activity, username, {
            getUserInfoUseCase.execute(GetUserInfoSubscriber())
        }, { s -> Log.d("EditProfile", "editProfile Error: $s"); getUserInfoUseCase.execute(GetUserInfoSubscriber()) })

    }

    fun onTeamRedGroupClicked() {
        // teamViewModel is set only after a team fetch emits a non-null team; until then the tap
        // goes to the general team screen.
        teamViewModel?.let { view.navigateToTeamRedGroupDetails(it) } ?: view.navigateToTeamRed()
    }
    //#endregion

    private fun getTeamDetails() {
        // Reached from UpdateTeamByIdSubscriber.onCompleted, after a successful update.
        teamId?.let {
            view.showTeamRedGroupLoading()
            getTeamByIdUseCase.execute(GetTeamSubscriber(), it)
        }
            ?: run {
                view.enableTeamRedGroup()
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

    //#region Private Classes
    private inner class UpdateTeamByIdSubscriber : Subscriber<Void>() {
        override fun onNext(dummy: Void?) {
            // A successful emission clears the counter so a later failure gets a fresh set of
            // retries.
            apiCallAttempt = 0
        }

        override fun onCompleted() {
            //Hide loading if not already hidden
            view.hideTeamRedGroupLoading()
            // The team fetch is chained to the end of the update rather than run alongside it.
            getTeamDetails()
        }

        override fun onError(e: Throwable?) {
            // apiCallAttempt rises once per getTeams call and is reset by onNext and when the
            // retries run out, so a failing update gets three tries in a row, spaced three seconds
            // apart.
            if (apiCallAttempt < 3) {
                retryHandler.postDelayed({
                    // When offline at retry time nothing is retried here and loading is hidden;
                    // onInternetConnectionRestored restarts via getTeams.
                    if (view.hasInternetConnection()) {
                        // The failed subscription is dropped before getTeams subscribes again.
                        updateTeamByIdUseCase.unsubscribe()
                        getTeams()
                    } else {
                        apiCallAttempt = 0
                        view.hideTeamRedGroupLoading()
                    }
                }, 3000)
            } else {
                // Reached when the third consecutive attempt fails (apiCallAttempt is 3): retrying
                // stops, the tile is hidden and a server error is shown.
                retryHandler.removeCallbacksAndMessages(null)
                apiCallAttempt = 0
                view.hideTeamRedGroupLoading()
                view.hideTeamRedGroup()
                view.requestServerErrorBanner()
                view.showErrorMessage("Error connecting to server. Please try again later.")
            }
        }
    }

    private inner class GetTeamSubscriber : Subscriber<TeamViewModel>() {
        override fun onNext(team: TeamViewModel?) {
            // A null emission leaves any earlier cached team in place.
            team?.let {
                teamViewModel = it
                view.updateTeamRedGroup(it)
            }
        }

        /**
         * Completion and error both show and enable the tile, so after a failed fetch the user can
         * still tap through to navigateToTeamRed or the earlier cached team.
         */
        override fun onCompleted() {
            view.hideTeamRedGroupLoading()
            view.showTeamRedGroup()
            view.enableTeamRedGroup()
        }

        override fun onError(e: Throwable?) {
            view.hideTeamRedGroupLoading()
            view.showTeamRedGroup()
            view.enableTeamRedGroup()
        }
    }

    private inner class GetUserInfoSubscriber : Subscriber<UserInfoModel>(){
        override fun onNext(t: UserInfoModel?) {
            // Both onNext and onError restart getTeams and hide the spinner shown by editProfile,
            // so onCompleted has nothing left to do.
            getTeams()
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            getTeams()
            view.hideLoading()
        }

        override fun onCompleted() {
        }
    }
    //#endregion
}
