/*
 * Hosts MilestoneDetailsFragment in the single-pane layout and serves as its
 * MilestoneDetailsCallback. The activity module binds MilestoneDetailsPresenter with a provider,
 * so each lookup builds a new presenter around this activity. When the user asks for a selfie from
 * a milestone, the request goes to navigator along with the frame identifier.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.os.Bundle
import android.view.MenuItem

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.presenters.MilestoneDetailsPresenter
import nz.co.lanvivio.ui.callbacks.MilestoneDetailsCallback
import nz.co.lanvivio.ui.fragments.MilestoneDetailsFragment

class MilestoneDetailsActivity: SinglePaneActivity(), MilestoneDetailsCallback {

    override val screenName: String
        get() = "Milestone_Badge_Details"
    override val layoutRes: Int
        get() = R.layout.activity_single_pane
    override val activityModule: Kodein.Module = Kodein.Module {
        bind<MilestoneDetailsPresenter>() with provider {
            // this@MilestoneDetailsActivity points at the activity, not at the Kodein builder that
            // is the receiver inside the lambda.
            MilestoneDetailsPresenter(this@MilestoneDetailsActivity)
        }
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePane(): Fragment {
        // Returns a new fragment instance on each call.
        return MilestoneDetailsFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item triggers onBackPressed, and the item is still passed to the
            // superclass, whose result is returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun navigateToTakeASelfieFromMilestoneDetails(selfieFrameIdentifier: SelfieFrameIdentifier) {
        navigator.navigateToTakeASelfieFromMilestoneDetails(this, selfieFrameIdentifier)
    }
}
