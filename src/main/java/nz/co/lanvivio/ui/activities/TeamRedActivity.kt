/*
 * Shows the Team Red screen as a single fragment pane and implements TeamRedCallback, so the
 * fragment's requests become an offline dialog, a link opened in a custom tab, or navigation to
 * team selection. Its Kodein module binds a TeamRedPresenter built from Resources. Analytics and
 * navigation go through firebaseAnalytics and navigator, which the base activity supplies.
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
import nz.co.lanvivio.infrastructure.presenters.TeamRedPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.TeamRedCallback
import nz.co.lanvivio.ui.fragments.TeamRedFragment

/**
 * Activity housing the [TeamRedFragment], which in turn hosts information about Team Red.
 */
class TeamRedActivity : SinglePaneActivity(), TeamRedCallback {

    // Properties ======================================================================================================
    override val screenName = "Team_Red"
    override val layoutRes: Int = R.layout.activity_single_pane
    override val activityModule = Kodein.Module {
        // A provider binding builds a new presenter on each lookup instead of sharing one.
        // Resources must already be resolvable from the enclosing Kodein scope.
        bind<TeamRedPresenter>() with provider { TeamRedPresenter(instance<Resources>()) }
    }

    // Lifecycle =======================================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Required override.
     * <p>
     * For more information, see [SinglePaneActivity.onCreatePane]
     */
    override fun onCreatePane(): Fragment = TeamRedFragment()

    /**
     * The home (up) button is treated as back, and then the item still goes to super. So the
     * result always comes from the base class, even for home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        // set up action bar up navigation
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    // User interaction ================================================================================================
    override fun showInternetConnectionErrorDialog() {
        // The dialog built by showAlertDialog is displayed only because show() is called here.
        showAlertDialog(this, getString(R.string.error_title), getString(R.string.msg_internet_offline)).show()
    }

    /**
     * Required override.
     * <p>
     * For more information, see [TeamRedCallback.onLinkClicked]
     */
    override fun onLinkClicked(url: String) {
        openLinkInCustomTab(this, url)
    }

    /**
     * Required override.
     * <p>
     * For more information, see [TeamRedCallback.navigateToTeamRedSelection]
     */
    override fun navigateToTeamRedSelection() {
        // The event is logged before navigating, so it is recorded even if navigation moves away
        // from this screen.
        firebaseAnalytics.logEvent("Find_a_team", getBundleForEvent())
        navigator.navigateToTeamRedSelection(this)
    }
}
