/*
 * Shows a site's donation schedule as a single pane that hosts DaysView2Fragment, with the action
 * bar titled by the location passed in the launching intent. A tapped event arrives through
 * onEventClicked, which opens the time-slot screen with the chosen slots, that location and any
 * reschedule extra. onPostCreate must run before onEventClicked, because it is what sets the
 * lateinit location. When the time-slot screen returns a confirmed selection, its result intent is
 * handed back to this activity's caller and the activity closes.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.presenters.DaysView2Presenter
import nz.co.lanvivio.infrastructure.presenters.DaysViewPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.DaysViewCallback
import nz.co.lanvivio.ui.fragments.DaysView2Fragment
import nz.co.lanvivio.ui.widgets.DrawShadowFrameLayout

class DaysViewActivity : SinglePaneActivity(), DaysViewCallback {

    override val screenName: String = "Location_Schedule_3_days_view"
    /**
     * Each provider binding builds a fresh presenter whenever one is requested, so presenters are
     * not shared between lookups.
     */
    override val activityModule = Kodein.Module {
        bind<DaysViewPresenter>() with provider {
            DaysViewPresenter()
        }
        bind<DaysView2Presenter>() with provider {
            DaysView2Presenter()
        }
    }

    private var userInfo: UserInfoModel? = null
    private lateinit var prepopulatedLocation: LocationViewModel

    override val user: UserInfoModel?
        get() = userInfo

    override fun onCreatePane(): Fragment = DaysView2Fragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // userInfo is read after super.onCreate, so user is still null while the base onCreate
        // runs.
        userInfo = getUserInfo(sharedPref)
    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        (findViewById<View>(nz.co.lanvivio.R.id.shadow_layout) as DrawShadowFrameLayout).setShadowVisible(false, false)

        // The launch intent must carry a LocationViewModel under "location_extra", and a missing
        // extra throws here.
        prepopulatedLocation = intent.getParcelableExtra<Parcelable>("location_extra")!! as LocationViewModel

        supportActionBar?.let {
            it.title = prepopulatedLocation.siteName

            // Every occurrence of each key is replaced, so a combined value such as "WHOLE BLOOD,
            // PLASMA" has both names swapped. Matching is case-sensitive, so "plasma" would stay
            // as it is.
            var bloodType: String = prepopulatedLocation.bloodDonationType

            // Swap the raw donation type names for their display strings
            for (key in convertedBloodTypeMapping.keys) {
                val value = convertedBloodTypeMapping[key] ?: ""
                bloodType = bloodType.replace(key, value)
            }

            it.subtitle = bloodType
        }
    }

    override fun onEventClicked(timeSlots: ArrayList<TimeSlotViewModel>) {
        // The reschedule extra may be absent, and then null is passed on unchanged.
        val isReschedule = intent.getParcelableExtra<ReserveConfirmResponseViewModel?>("reschedule_extra")
        navigator.navigateToTimeSlotsActivity(this, timeSlots, prepopulatedLocation, isReschedule)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Only request code 102 is acted on, and any other request gets just the base
            // handling.
            102 -> onSlotSelectedResult(intent)
        }
    }

    private fun onSlotSelectedResult(intent: Intent?) {
        // A null intent, or a false or absent flag, leaves this screen open so the user can pick
        // again.
        if (intent?.getBooleanExtra("extra_slot_selection", false) == true) {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home behaves like the back key, and the item is still passed on to the base handler.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override val layoutRes: Int = R.layout.activity_single_pane

    companion object {
        val TIME_SLOTS_EXTRA = "time_slots_extra"
    }

    /**
     * The map is rebuilt on each access, so the display strings always come from the current
     * resources.
     */
    private val convertedBloodTypeMapping: Map<String, String>
        get() {

            return mapOf(
                    "WHOLE BLOOD" to resources.getString(R.string.blood_type_conversion_whole_blood),
                    "PLASMA" to resources.getString(R.string.blood_type_conversion_plasma),
                    "PLATELETS" to resources.getString(R.string.blood_type_conversion_platelet))
        }

}
