/*
 * Presenter for the campaigns screen that runs sign-in, loads the campaign list, fetches user info
 * with a bounded retry and picks the milestone tile shown beside the user details. Sign-in stores
 * the token on the client session and then runs a chain: notification history, then milestones,
 * then user info. Later refreshes go through checkUserInfo, which starts user info, milestones
 * and, when a cached user exists, barcode and donation history in one call. The subscribers share
 * userInfoModel, cachedUserInfo, currentMilestoneTile and apiCallAttempt, and push them to the
 * view through updateUserInfoAndTiles. destroy ends every subscription and drops any pending
 * retry.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.network.CampaignModel
import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.MilestoneTile
import nz.co.lanvivio.infrastructure.utils.getLastCampaignListFetchAttemptTimestamp
import nz.co.lanvivio.infrastructure.utils.getLastUserInfoFetchAttemptTimestamp
import nz.co.lanvivio.ui.views.CampaignsView
import rx.Subscriber
import java.util.Calendar

/**
 * onInternetConnectionRestored refetches only once this window has passed since the last stored
 * attempt: an attempt at t ms allows a new fetch at t + 10000 ms or later.
 */
private const val TIME_WINDOW_MS = 10 * 1000

@Suppress("SpellCheckingInspection")
private const val MAX_API_CALL_ATTEMPTS = 3

@Suppress("SpellCheckingInspection")
private const val API_CALL_RETRY_INTERVAL_MS = 3 * 1000
/**
 * Tags which response caused a push of user details to the view; the set is filled and emptied
 * within one call.
 */
private enum class TileSetupRequirement { USER_INFO, MILESTONE }

class CampaignsPresenter(
    private val sharedPrefs: SharedPreferences,
    private val msalProvider: MsalProviderMultiple,
    private val clientSession: ClientSession
) : Presenter<CampaignsView>() {
    /**
     * Each use case is resolved from the injector by its tag string, so the tag has to match the
     * tag it was bound under.
     */
    private val updateCampaignsUseCase: NetworkUseCase<Void, ArrayList<CampaignModel>> by injector.instance(
        tag = "UpdateCampaignsUseCase"
    )
    private val getCampaignsUseCase: UseCase<Void, ArrayList<CampaignViewModel>> by injector.instance(tag = "GetCampaignsUseCase")
    private val getUserInfoUseCase: NetworkUseCase<Void, UserInfoModel> by injector.instance(tag = "GetUserInfoUseCase")
    private val getBarCodeUseCase: UseCase<Void, String> by injector.instance(tag = "GetBarCodeUseCase")
    private val updateDonationHistoryUseCase: NetworkUseCase<Void, ArrayList<DonationHistoryResponseModel>> by injector.instance(
        tag = "UpdateDonationHistoryUseCase"
    )
    private val updateNotificationSettingsUseCase: NetworkUseCase<Void, ArrayList<Int>> by injector.instance(
        tag = "UpdateNotificationSettingsUseCase"
    )
    private val updateMilestonesUseCase: NetworkUseCase<Void, List<MilestoneResponseModel>> by injector.instance(
        tag = "UpdateMilestonesUseCase"
    )
    private val updateNotificationHistoryUseCase: NetworkUseCase<Void, ArrayList<NotificationHistoryModel>> by injector.instance(
        tag = "UpdateNotificationHistoryUseCase"
    )

    /**
     * Counts consecutive user-info attempts: checkUserInfo raises it, and it goes back to 0 on
     * success or once the retries run out.
     */
    private var apiCallAttempt = 0

    /**
     * cachedUserInfo is the caller's fallback copy and also decides whether errors are retried;
     * userInfoModel is what the view is shown, fresh on success and the cached copy on error.
     */
    private var cachedUserInfo: UserInfoModel? = null
    private var userInfoModel: UserInfoModel? = null

    /**
     * The no-argument Handler binds to the looper of the thread that first reads this lazy
     * property.
     */
    private val retryHandler: Handler by lazy { Handler() }
    private val tileSetupRequirements: HashSet<TileSetupRequirement> by lazy { hashSetOf<TileSetupRequirement>() }
    /**
     * Changed only when an achieved goal milestone exists, so otherwise the last tile is kept
     * until resetProperties.
     */
    private var currentMilestoneTile: MilestoneTile? = null

    /**
     * Leaves apiCallAttempt and any pending retry as they are.
     */
    fun resetProperties() {
        cachedUserInfo = null
        userInfoModel = null
        currentMilestoneTile = null
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every queued retry, so none can fire
     * after teardown.
     */
    override fun destroy() {
        updateCampaignsUseCase.unsubscribe()
        getCampaignsUseCase.unsubscribe()
        getUserInfoUseCase.unsubscribe()
        getBarCodeUseCase.unsubscribe()
        updateDonationHistoryUseCase.unsubscribe()
        updateMilestonesUseCase.unsubscribe()
        updateNotificationHistoryUseCase.unsubscribe()
        updateNotificationSettingsUseCase.unsubscribe()
        retryHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The loading indicator stays up through the whole post-login chain until
     * GetUserInfoSubscriber hides it. The second callback opens the password-change flow with an
     * empty string and hides loading when that flow returns.
     */
    fun login(activity: AppCompatActivity) {
        view.showLoading()
        msalProvider.login(activity, { jwtToken ->
            Log.d("MainPresenter/Login", "JWT Token received")
            clientSession.accessToken = jwtToken
            // Each step of the chain moves on to the next step even when it fails, so user info is
            // always requested with fromLogin = true.
            updateNotificationHistoryUseCase.execute(QuietGetNotificationHistoriesSubscriber())
        }, {
            msalProvider.changePassword(activity, "") {
                view.hideLoading()
            }
        }) { errorMessage ->
            Log.d("MainPresenter/Login", "Login Error: $errorMessage")
            view.hideLoading()
            view.showErrorMessage("An error occurred, please try again")
        }
    }

    /**
     * Loading is hidden by UpdateCampaignsSubscriber or, later, by GetCampaignsListSubscriber.
     */
    fun getCampaigns() {
        view.showLoading()
        updateCampaignsUseCase.execute(UpdateCampaignsSubscriber())
    }

    /**
     * The counter is raised before the request so that onError sees this attempt's number. The
     * barcode is requested only for a cached user with a non-empty donorId, and donation history
     * only when a cached user exists at all.
     */
    fun checkUserInfo(cachedUserInfo: UserInfoModel?) {
        apiCallAttempt++
        this.cachedUserInfo = cachedUserInfo
        getUserInfoUseCase.execute(GetUserInfoSubscriber())
        updateMilestonesUseCase.execute(UpdateMilestonesSubscriber())
        cachedUserInfo?.let {
            if (!TextUtils.isEmpty(it.donorId)) {
                getBarCodeUseCase.execute(DonorCardSubscriber())
            }
            updateDonationHistoryUseCase.execute(UpdateDonationHistorySubscriber())
        }
    }

    fun checkUserNotificationSettings() {
        updateNotificationSettingsUseCase.execute(UpdateNotificationSettingsSubscriber())
    }

    /**
     * A missing timestamp counts as stale. Example: campaigns last tried 4 s ago and user info
     * last tried 12 s ago gives false and true, so both are fetched.
     */
    fun onInternetConnectionRestored() {
        val lastCampaignListFetchAttemptTimestamp = getLastCampaignListFetchAttemptTimestamp(sharedPrefs)
        val lastUserInfoFetchAttemptTimestamp = getLastUserInfoFetchAttemptTimestamp(sharedPrefs)

        var shouldFetchCampaigns = lastCampaignListFetchAttemptTimestamp == null
        var shouldFetchUserInfo = lastUserInfoFetchAttemptTimestamp == null

        lastCampaignListFetchAttemptTimestamp?.let {
            val fetchTime = Calendar.getInstance()
                .also { calendar ->
                    calendar.time = it
                    calendar.timeInMillis += TIME_WINDOW_MS
                }
                .time

            val currentTime = Calendar.getInstance().time
            // Uses >=, so a fetch is allowed at exactly the window's end.
            shouldFetchCampaigns = currentTime.time >= fetchTime.time
        }

        lastUserInfoFetchAttemptTimestamp?.let {
            val fetchTime = Calendar.getInstance()
                .also { calendar ->
                    calendar.time = it
                    calendar.timeInMillis += TIME_WINDOW_MS
                }
                .time

            val currentTime = Calendar.getInstance().time
            shouldFetchUserInfo = currentTime.time >= fetchTime.time
        }

        // Both kinds of data are refetched together even when only one timestamp is stale.
        if (shouldFetchCampaigns || shouldFetchUserInfo) {
            getCampaigns()
            requestNewData()
        }
    }

    fun onDataRefreshRequested() {
        requestNewData()
    }

    /**
     * Reuses the cached copy from the last checkUserInfo call; before any such call it is null, so
     * errors are not retried and no barcode or history is requested.
     */
    private fun requestNewData() {
        checkUserInfo(cachedUserInfo)
    }

    /**
     * The view may receive a null userInfoModel or tile. The requirement is added and cleared in
     * the same call, so the set is empty afterwards.
     */
    private fun updateUserInfoAndTiles(tileSetupRequirement: TileSetupRequirement) {
        with(tileSetupRequirements) {
            add(tileSetupRequirement)
            view.setUserDetails(userInfoModel, currentMilestoneTile)
            clear()
        }
    }

    /**
     * Maps the response, sorts it by identifier position, then takes the achieved goal milestone
     * with the highest donationsRequired. Example: achieved goals needing 5 and 10 donations give
     * the colour of the 10 one, which is matched to a MilestoneTile by identifier. A colour with
     * no matching tile sets the tile to null.
     */
    private fun updateMilestonesData(response: List<MilestoneResponseModel>) {
        // The lazy is read right away, so each call builds a new list that is not kept after the
        // call.
        with(lazy { arrayListOf<MilestoneViewModel>() }.value) {
            clear()
            addAll(MilestoneViewModel.mapFromNetwork(response).sortedBy { it.milestoneIdentifier.position })

            filterIsInstance<MilestoneViewModel.GoalMilestone>()
                .filter { it.isAchieved }
                .sortedBy { it.donationsRequired }
                .also {
                    if (it.isNotEmpty()) {
                        val lastMilestoneReachedColor = it.last().colour
                        currentMilestoneTile = MilestoneTile.values()
                            .find { milestoneTile -> milestoneTile.identifier == lastMilestoneReachedColor }
                    }
                }
        }
    }

    /**
     * fromLogin only decides whether an error with no cached copy shows a message.
     */
    private inner class GetUserInfoSubscriber(private val fromLogin: Boolean = false) : Subscriber<UserInfoModel>() {
        /**
         * Also reports login success on refreshes, not only after sign-in.
         */
        override fun onNext(userInfo: UserInfoModel?) {
            apiCallAttempt = 0
            userInfoModel = userInfo
            updateUserInfoAndTiles(TileSetupRequirement.USER_INFO)
            view.hideLoading()
            view.onLoginSuccess()
        }

        override fun onCompleted() {
            // NA
        }

        /**
         * The cached copy is pushed to the view before deciding whether to retry.
         */
        override fun onError(e: Throwable?) {
            userInfoModel = cachedUserInfo
            updateUserInfoAndTiles(TileSetupRequirement.USER_INFO)
            if (cachedUserInfo != null) {
                // The counter is raised once per checkUserInfo call and reset on success and when
                // the retries run out, so at most three calls are made in a row. Calls 1 and 2
                // schedule a retry and call 3 shows the banner. Retries happen only when a cached
                // copy exists.
                if (apiCallAttempt < MAX_API_CALL_ATTEMPTS) {
                    // The retry goes back through checkUserInfo, so the counter rises and the
                    // milestone, barcode and donation history requests run again as well.
                    retryHandler.postDelayed({
                        getUserInfoUseCase.unsubscribe()
                        requestNewData()
                    }, API_CALL_RETRY_INTERVAL_MS.toLong())
                } else {
                    // Clears any queued retry before resetting the counter, so the next refresh
                    // starts again from attempt 1.
                    retryHandler.removeCallbacksAndMessages(null)
                    apiCallAttempt = 0
                    view.hideLoading()
                    view.requestServerErrorBanner()
                    updateUserInfoAndTiles(TileSetupRequirement.USER_INFO)
                }
            } else {
                // Without a cached copy there is no retry, and the message appears only on the
                // sign-in path.
                view.hideLoading()
                if (fromLogin) {
                    view.showErrorMessage("An error occurred, please try again")
                }
            }
        }
    }

    /**
     * Loads the local list only when the network returned campaigns; on a network error the local
     * list is still loaded. An empty response shows nothing new and just hides loading on
     * completion.
     */
    private inner class UpdateCampaignsSubscriber : Subscriber<ArrayList<CampaignModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(campaigns: ArrayList<CampaignModel>) {
            if (campaigns.isNotEmpty()) {
                getCampaignsUseCase.execute(GetCampaignsListSubscriber())
            }
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            getCampaignsUseCase.execute(GetCampaignsListSubscriber())
        }
    }

    /**
     * Results and errors of the barcode request are ignored here.
     */
    @Suppress("RedundantOverride")
    private inner class DonorCardSubscriber : Subscriber<String>() {
        override fun onCompleted() {
            // NA
        }

        override fun onError(e: Throwable?) {
            // NA
        }

        override fun onNext(barcodeData: String?) {
            // NA
        }
    }

    /**
     * Results and errors of the donation history request are ignored here.
     */
    @Suppress("RedundantOverride")
    private inner class UpdateDonationHistorySubscriber : Subscriber<ArrayList<DonationHistoryResponseModel>>() {
        override fun onCompleted() {
            // NA
        }

        override fun onError(e: Throwable?) {
            // NA
        }

        override fun onNext(donationHistory: ArrayList<DonationHistoryResponseModel>?) {
            // NA
        }
    }

    /**
     * Results and errors of the notification settings request are ignored here.
     */
    @Suppress("RedundantOverride")
    private inner class UpdateNotificationSettingsSubscriber : Subscriber<ArrayList<Int>>() {
        override fun onCompleted() {
            // NA
        }

        override fun onError(e: Throwable?) {
            // NA
        }

        override fun onNext(t: ArrayList<Int>?) {
            // NA
        }
    }

    private inner class GetCampaignsListSubscriber : Subscriber<ArrayList<CampaignViewModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<CampaignViewModel>) {
            view.showCampaigns(results)
        }

        /**
         * Falls back to the generic text when the error is null or has no message.
         */
        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage(e?.message ?: "An error occurred, please try again")
        }
    }

    /**
     * Success and error both move the sign-in chain on to the milestone step; the history data is
     * not used here.
     */
    @Suppress("RedundantOverride")
    private inner class QuietGetNotificationHistoriesSubscriber : Subscriber<ArrayList<NotificationHistoryModel>>() {
        override fun onNext(results: ArrayList<NotificationHistoryModel>) {
            updateMilestonesUseCase.execute(QuietUpdateMilestonesSubscriber())
        }

        override fun onError(e: Throwable?) {
            updateMilestonesUseCase.execute(QuietUpdateMilestonesSubscriber())
        }

        override fun onCompleted() {
            // NA
        }
    }

    @Suppress("RedundantOverride")
    private inner class QuietUpdateMilestonesSubscriber : Subscriber<List<MilestoneResponseModel>>() {
        /**
         * The tile is pushed to the view before user info arrives, then user info is requested on
         * the sign-in path.
         */
        override fun onNext(response: List<MilestoneResponseModel>) {
            updateMilestonesData(response)
            updateUserInfoAndTiles(TileSetupRequirement.MILESTONE)
            getUserInfoUseCase.execute(GetUserInfoSubscriber(fromLogin = true))
        }

        override fun onError(e: Throwable?) {
            getUserInfoUseCase.execute(GetUserInfoSubscriber(fromLogin = true))
        }

        override fun onCompleted() {
            // NA
        }
    }

    /**
     * Pushes user details to the view on completion or error, not in onNext, so the tile is shown
     * once the milestone data has been applied.
     */
    @Suppress("RedundantOverride")
    private inner class UpdateMilestonesSubscriber : Subscriber<List<MilestoneResponseModel>>() {
        override fun onNext(response: List<MilestoneResponseModel>) {
            updateMilestonesData(response)
        }

        override fun onCompleted() {
            updateUserInfoAndTiles(TileSetupRequirement.MILESTONE)
        }

        override fun onError(e: Throwable?) {
            updateUserInfoAndTiles(TileSetupRequirement.MILESTONE)
        }
    }
}
