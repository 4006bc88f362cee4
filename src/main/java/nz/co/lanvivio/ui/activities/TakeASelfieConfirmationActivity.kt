/*
 * Shows TakeASelfieConfirmationFragment in a single pane and binds its presenter. It implements
 * the callbacks that log save and share events to analytics. The Up button is turned off, so the
 * close menu item is the way out. Close returns RESULT_OK, which makes the selfie screen that
 * launched it finish as well.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.res.Resources
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.TakeASelfieConfirmationPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.ui.callbacks.TakeASelfieConfirmationCallback
import nz.co.lanvivio.ui.fragments.TakeASelfieConfirmationFragment

class TakeASelfieConfirmationActivity : SinglePaneActivity(), TakeASelfieConfirmationCallback {

    companion object {}

    override val screenName = "Share"
    override val layoutRes = R.layout.activity_single_pane
    override val activityModule = Kodein.Module {
        bind<TakeASelfieConfirmationPresenter>() with provider {
            val resources = instance<Resources>()
            TakeASelfieConfirmationPresenter(resources, this@TakeASelfieConfirmationActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Back leaves without setting a result, so the launcher sees a cancelled result and
            // stays open.
            android.R.id.home -> onBackPressed()

            R.id.action_close -> {
                // The OK result tells TakeASelfieActivity to finish too when this screen was
                // started with its confirmation code.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // Both handled items still fall through to the superclass, and its return value is used.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreatePane(): Fragment {
        // Each call builds a new fragment instance.
        return TakeASelfieConfirmationFragment()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        if (supportActionBar != null) {
            // Turning off the Up affordance leaves the close item as the exit in the bar.
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setHomeButtonEnabled(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close_menu_white, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onTrackSaveSelfieEvent() {
        // The event names are fixed strings, and the parameter bundle comes from
        // getBundleForEvent.
        firebaseAnalytics.logEvent("Save_selfie", getBundleForEvent())
    }

    override fun onTrackShareSelfieEvent() {
        firebaseAnalytics.logEvent("Share_a_selfie", getBundleForEvent())
    }
}
