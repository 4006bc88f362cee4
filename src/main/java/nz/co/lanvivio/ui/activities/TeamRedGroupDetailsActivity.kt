/*
 * Shows a single Team Red group details fragment and acts as its callback: it exposes the stored
 * user, opens links, explains the lives-saved figure, and sends join or leave actions to the
 * profile screen. Setting requiresInternetConnection opts into the base activity's connectivity
 * checks. The three lambdas that follow look up the fragment currently in the container and
 * forward each failure, restore or refresh request to it. If no such fragment is present, they do
 * nothing.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.presenters.TeamRedGroupDetailsPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.TeamRedGroupDetailsCallback
import nz.co.lanvivio.ui.fragments.TeamRedGroupDetailsFragment

/**
 * Activity responsible for housing the [TeamRedGroupDetailsFragment]
 */
class TeamRedGroupDetailsActivity : SinglePaneActivity(), TeamRedGroupDetailsCallback {

    companion object {}

    // Properties ======================================================================================================
    private val userInfo: UserInfoModel by lazy {
        // This runs once, on the first read of user. The non-null cast throws if getUserInfo
        // returns null or another type, so a stored user must exist by then.
        getUserInfo(sharedPref) as UserInfoModel
    }

    override val screenName = "Team_Red"
    override val layoutRes = R.layout.activity_single_pane
    override val activityModule = Kodein.Module {
        bind<TeamRedGroupDetailsPresenter>() with provider { TeamRedGroupDetailsPresenter(instance<Resources>()) }
    }
    override val requiresInternetConnection = true
    /**
     * Because of the safe call, the forward is skipped while no details fragment sits in the
     * container, for example before the pane is added.
     */
    override val internetCheckFailedCallback: () -> Unit = {
            teamRedGroupDetailsFragment?.onInternetConnectionFailed()
    }
    override val internetCheckSuccessCallback: () -> Unit = {
        teamRedGroupDetailsFragment?.onInternetConnectionRestored()
    }
    /**
     * This asks the fragment to reload its data after a server error. Like the other two lambdas,
     * it does nothing if the fragment is absent.
     */
    override val serverErrorRefreshRequestCallback: () -> Unit = {
            teamRedGroupDetailsFragment?.onDataRefreshRequested()
    }
    // Lifecycle =======================================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * For more information, see [SinglePaneActivity.onCreatePane]
     */
    override fun onCreatePane(): Fragment = TeamRedGroupDetailsFragment()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        // set up action bar up navigation
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)

    }

    // User interaction ================================================================================================
    override val user: UserInfoModel get() = userInfo

    override fun showInternetConnectionErrorDialog() {
        showAlertDialog(this, getString(R.string.error_title), getString(R.string.msg_internet_offline)).show()
    }

    override fun onLinkClicked(url: String) {
        openLinkInCustomTab(this, url)
    }

    override fun onApproximateLivesSavedClicked() {
        val title = getResources().getString(R.string.lbl_total_lives_saved)
        val message = getResources().getString(R.string.msg_total_lives_saved)
        // This reuses showErrorMessage to present the lives-saved explanation as a titled message.
        showErrorMessage(title, message)
    }

    override fun onJoinGroupActionInvoked() {
        firebaseAnalytics.logEvent("Link_my_donations", getBundleForEvent())
        // Join and leave both open the profile with the same true flag. Only the analytics event
        // name differs between the two.
        navigator.navigateToMyProfile(this, true)
    }

    override fun onLeaveGroupActionInvoked() {
        firebaseAnalytics.logEvent("Leave_this_team", getBundleForEvent())
        navigator.navigateToMyProfile(this, true)
    }

    /**
     * This is recomputed on every access, so the callbacks always reach whatever occupies
     * containerId at that moment. An empty container gives null, but a fragment of another type
     * would make the cast throw.
     */
    private val teamRedGroupDetailsFragment: TeamRedGroupDetailsFragment?
        get() = fragmentManager.findFragmentById(containerId) as TeamRedGroupDetailsFragment?
}
