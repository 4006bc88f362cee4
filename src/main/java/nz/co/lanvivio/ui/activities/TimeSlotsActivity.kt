/*
 * Shows the time-slot selection screen as a single TimeSlots2Fragment pane, binds its presenters
 * through Kodein and exposes the stored user through TimeSlotCallback. onCreate loads the user
 * from shared preferences, onPostCreate titles the action bar from the slots in the intent, and
 * goToBooking returns the chosen reservation to the caller and closes.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.presenters.TimeSlots2Presenter
import nz.co.lanvivio.infrastructure.presenters.TimeSlotsPresenter
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.ui.callbacks.TimeSlotCallback
import nz.co.lanvivio.ui.fragments.TimeSlots2Fragment

class TimeSlotsActivity : SinglePaneActivity(), TimeSlotCallback {

    private val ANALYTICS_SCREEN_NAME: String = "Location_Schedule_Time_slots"

    override val screenName: String = ANALYTICS_SCREEN_NAME

    private lateinit var userInfo: UserInfoModel
    /**
     * Provider bindings build a new presenter instance on every retrieval rather than sharing one.
     */
    override val activityModule: Kodein.Module = Kodein.Module {
        bind<TimeSlotsPresenter>() with provider { TimeSlotsPresenter() }
        bind<TimeSlots2Presenter>() with provider { TimeSlots2Presenter() }
    }

    override fun onCreatePane(): Fragment {
        return TimeSlots2Fragment()
    }

    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    /**
     * The getUserInfo result is forced with !!, so opening this screen with no stored user throws
     * a NullPointerException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once per creation; user before this point throws, because userInfo is
        // lateinit.
        userInfo = getUserInfo(sharedPref)!!
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Only the first slot's dateTime is used, so the title shows its full weekday, day, month
        // name and year; with no slots or no action bar the default title stays.
        val timeSlots = intent.getParcelableArrayListExtra<TimeSlotViewModel>(DaysViewActivity.TIME_SLOTS_EXTRA)
        if (supportActionBar != null) {
            if (timeSlots != null && !timeSlots.isEmpty()) {
                supportActionBar?.title = convertDateToString("EEEE, d MMMM yyyy",
                        parseStringDate("yyyy-MM-dd'T'HH:mm:ss", timeSlots[0].dateTime))

            }
        }
    }

    override val user: UserInfoModel get() = userInfo

    /**
     * The caller reads this reservation from the RESULT_OK data under these exact extra keys, so
     * renaming them breaks the hand-back.
     */
    override fun goToBooking(reserveBooking: ReserveConfirmResponseViewModel) {
        val intent = Intent()
        intent.putExtra("reserved_appointment_extra", reserveBooking)
        intent.putExtra("extra_slot_selection", true)
        setResult(android.app.Activity.RESULT_OK, intent)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // Home acts as Back, and the method still returns whatever the superclass reports for
            // the item.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
