/*
 * Presents a searchable team list and hands the chosen team back to whichever screen started it.
 * TeamRedSearchFragment fills the single pane and reports taps through the TeamRedSearchCallback
 * methods. The activity's Kodein module supplies the presenter for that fragment. A tapped team is
 * sent back as an activity result, so this screen only ends when the user picks a team or leaves.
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
import nz.co.lanvivio.infrastructure.presenters.TeamRedSearchPresenter
import nz.co.lanvivio.ui.callbacks.TeamRedSearchCallback
import nz.co.lanvivio.ui.fragments.TeamRedSearchFragment

class TeamRedSearchActivity : SinglePaneActivity(), TeamRedSearchCallback {

    override val screenName = "Find_a_team"

    override val layoutRes = R.layout.activity_single_pane

    override val activityModule = Kodein.Module {
        // Kodein's provider binding runs this factory on every lookup, so each retrieval gets a
        // new presenter rather than a shared instance.
        bind<TeamRedSearchPresenter>() with provider { TeamRedSearchPresenter() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // The bar stays untitled and shows only the up arrow.
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.title = null
        }
    }

    override fun onCreatePane(): Fragment {
        return TeamRedSearchFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The team travels under the same extra key that TeamRedSelectionActivity.onActivityResult
     * checks for, so both keys must change together.
     */
    override fun onTeamClicked(team: TeamViewModel) {
        Intent().apply {
            putExtra("SELECTED_TEAM_RESULT_EXTRA", team)
            // setResult has to run before finish; otherwise the caller receives RESULT_CANCELED
            // and no data.
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }

    companion object
}
