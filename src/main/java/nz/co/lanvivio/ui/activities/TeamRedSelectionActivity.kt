/*
 * Runs the team-selection flow, hosting TeamRedSelectionFragment and sitting between it and the
 * rest of the app. The base class's internet and server-error checks are forwarded to the fragment
 * through the three callback properties. Fragment requests for dialogs, links and navigation come
 * back through TeamRedSelectionCallback. A team picked on the search screen comes back as an
 * activity result and is passed straight on to the group-details screen.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.presenters.TeamRedSelectionPresenter
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.TeamRedSelectionCallback
import nz.co.lanvivio.ui.fragments.TeamRedSelectionFragment

class TeamRedSelectionActivity : SinglePaneActivity(), TeamRedSelectionCallback {

    /**
     * Flags this screen as needing connectivity, which turns on the base class's internet checks
     * and the callbacks below.
     */
    override val requiresInternetConnection = true

    /**
     * Each of these callbacks finds the fragment when it fires and uses a safe call. If no
     * TeamRedSelectionFragment is in the container yet, the event is silently dropped.
     */
    override val internetCheckFailedCallback: () -> Unit = {
        getTeamRedSelectionFragment()?.onInternetConnectionFailed()
    }

    override val internetCheckSuccessCallback: () -> Unit = {
        getTeamRedSelectionFragment()?.onInternetConnectionRestored()
    }

    override val serverErrorRefreshRequestCallback: () -> Unit = {
        getTeamRedSelectionFragment()?.onDataRefreshRequested()
    }

    override val screenName = "Find_a_team"

    override val layoutRes = R.layout.activity_single_pane

    override val activityModule = Kodein.Module {
        bind<TeamRedSelectionPresenter>() with provider { TeamRedSelectionPresenter() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment {
        return TeamRedSelectionFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles the team chosen on TeamRedSearchActivity, which returns it under
     * SELECTED_TEAM_RESULT_EXTRA. A cancelled search, or a result without that extra, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 200 is the request code of the team search screen
        if (requestCode == 200
                && resultCode == Activity.RESULT_OK
                && data != null
                && data.hasExtra("SELECTED_TEAM_RESULT_EXTRA")) {
            navigateToTeamRedGroupDetails(data.getParcelableExtra<TeamViewModel>("SELECTED_TEAM_RESULT_EXTRA")!!)
        }
    }

    override fun showInternetConnectionErrorDialog() {
        showAlertDialog(this, getString(R.string.error_title),
                getString(R.string.msg_internet_offline)).show()
    }

    /**
     * The enquiry itself is left to the fragment.
     */
    override fun showTeamRedEnquiryDialog() {
        val title = getString(R.string.lbl_team_red_enquiry)
        val message = getString(R.string.msg_team_red_enquiry)
        val positiveButtonLabel = getString(R.string.make_enquiry)
        val negativeButtonLabel = getString(R.string.cancel)

        // Only the positive button does anything, and it calls back into the fragment. The
        // negative button's action is empty.
        showAlertDialog(this, title, message,
                positiveButtonLabel, {
            getTeamRedSelectionFragment()?.onTeamRedEnquiryDialogPositiveButtonClicked()
        },
                negativeButtonLabel, {}).show()
    }

    /**
     * Links open in a custom tab instead of a WebView inside this screen.
     */
    override fun onLinkClicked(url: String) {
        openLinkInCustomTab(this, url)
    }

    override fun navigateToTeamRedSearch() {
        navigator.navigateToTeamRedSearch(this)
    }

    override fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel) {
        navigator.navigateToTeamRedGroupDetails(this, teamViewModel)
    }

    /**
     * Returns null when the container is empty. Because the cast is to a nullable type, a fragment
     * of any other type in the container throws ClassCastException instead of returning null.
     */
    private fun getTeamRedSelectionFragment()
            = fragmentManager.findFragmentById(containerId) as TeamRedSelectionFragment?
}
