/*
 * Shows a site's schedule in the single-pane shell, titled with the site name from location_extra,
 * and forwards to the days view. It passes on the extras it was started with. When a result for
 * request code 102 reports a selected slot, it finishes with that result so the booking flow
 * unwinds to its caller.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import java.util.Date
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.DateAndTimePresenter
import nz.co.lanvivio.ui.callbacks.DateAndTimeCallback
import nz.co.lanvivio.ui.fragments.DateAndTimeFragment

class DateAndTimeActivity : SinglePaneActivity(), DateAndTimeCallback {

    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    override val screenName: String = "Location_Schedule"

    /**
     * A provider binding, so each lookup creates a new DateAndTimePresenter.
     */
    override val activityModule = Kodein.Module {
        bind<DateAndTimePresenter>() with provider { DateAndTimePresenter() }
    }

    override fun onCreatePane(): Fragment = DateAndTimeFragment()

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The title is null when location_extra is absent.
        supportActionBar?.title = intent.getParcelableExtra<LocationViewModel>("location_extra")?.siteName
    }

    override fun goToDaysView(bookAppointmentDurationFromNow: Date) {
        // The extras this screen was started with go on unchanged; the fragment already requires
        // location_extra.
        navigator.navigateToDaysView(
                this,
                intent.getParcelableExtra("location_extra")!!,
                bookAppointmentDurationFromNow,
                intent.getStringExtra("unique-code-extra"),
                intent.getParcelableExtra("reschedule_extra")
        )
    }

    /**
     * In this method the intent parameter is the returned result data, and it shadows the
     * activity's own intent. Request codes other than 102 are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            102 -> onSlotSelectedResult(intent)
        }
    }

    /**
     * As in DaysViewActivity: a selected slot is handed back to the caller as RESULT_OK with the
     * same intent; otherwise this screen stays open.
     */
    private fun onSlotSelectedResult(intent: Intent?) {
        // Comparing with == true treats a null intent and a false or missing flag the same way,
        // and the screen stays open.
        if (intent?.getBooleanExtra("extra_slot_selection", false) == true) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up acts as back, and the base handler is still called for every item.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
