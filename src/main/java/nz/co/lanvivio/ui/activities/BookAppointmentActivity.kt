/*
 * Hosts the appointment booking and rescheduling flow in a single pane holding a
 * BookAppointmentFragment, and answers that fragment's callbacks for navigation, login,
 * unique-code entry and error dialogs. On first creation onCreate reads its flags from the intent;
 * after recreation it reads them from the saved bundle. When launched from the map, it jumps
 * straight to date-and-time selection once, guarded by isInitialized. Results from that screen
 * (request 102) and from the first-time-donor check (request 101) come back through
 * onActivityResult and are pushed into the fragment. rescheduleAppointment is read in onPostCreate
 * and later decides navigation flags, the title and analytics labels.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.presenters.BookAppointmentPresenter
import nz.co.lanvivio.infrastructure.presenters.UniqueCodePresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForAppointmentBook
import nz.co.lanvivio.infrastructure.utils.getBundleForAppointmentBookNoCode
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.processBookingResponseWithDialog
import nz.co.lanvivio.ui.callbacks.BookAppointmentCallback
import nz.co.lanvivio.ui.dialogs.UniqueCodeDialogFragment
import nz.co.lanvivio.ui.fragments.BookAppointmentFragment
import nz.co.lanvivio.ui.views.DefaultView
import okhttp3.ResponseBody

class BookAppointmentActivity : SinglePaneActivity(), BookAppointmentCallback {

    /**
     * Read from the intent on every onCreate and not written to the saved state.
     */
    override var dataForNextAvailableAppointment: NextAvailableAppointmentDetailsViewModel? = null

    override val screenName: String
        get() = "Booking_Rescheduling Screen"

    /**
     * Restored from saved state or the intent, replaced by the unique-code dialog, passed on to
     * date-and-time selection, and used to choose which analytics bundle is logged.
     */
    var uniqueCode: String? = null

    /**
     * Cleared once a slot is selected, so close then goes to the main screen instead of the
     * locations screen.
     */
    private var isFromMap: Boolean = false

    /**
     * Taken only from the intent on first creation or from the unique-code dialog, and not kept
     * across recreation.
     */
    private var prepopulatedLocation: LocationViewModel? = null
    private var rescheduleAppointment: ReserveConfirmResponseViewModel? = null

    /**
     * Set to false after the automatic jump to date-and-time. It is saved so the jump is not
     * repeated after recreation, and a false value makes a returning booking result finish the
     * activity.
     */
    private var isInitialized = true

    /**
     * Each binding uses a provider, so every request for a presenter builds a new one.
     */
    override val activityModule: Kodein.Module = Kodein.Module {
        bind<BookAppointmentPresenter>() with provider { BookAppointmentPresenter(instance()) }
        bind<UniqueCodePresenter>() with provider { UniqueCodePresenter() }
    }

    override fun showCannotConfirmAppointmentError() {
        MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
                .setTitle("Error")
                .setMessage("Please restart the reschedule process.")
                .setPositiveButton(
                        android.R.string.ok
                ) { _, _ -> this.finish() }
                .show()
    }

    /**
     * The unique-code dialog, found by its tag, gets the error body while it is showing. Otherwise
     * the fragment shows the error only if it is added and is a DefaultView. In any other case the
     * error is dropped.
     */
    override fun handleBadRequest(responseCode: Int, errorBody: ResponseBody) {
        val dialogFragment = supportFragmentManager.findFragmentByTag(UNIQUE_CODE_TAG)
        if (dialogFragment is UniqueCodeDialogFragment) {
            dialogFragment.processModelError(errorBody)
        } else if (fragment.isAdded && fragment is DefaultView) {
            processBookingResponseWithDialog(responseCode, errorBody, fragment as DefaultView)
        }
    }

    override fun onCreatePane(): Fragment {
        return BookAppointmentFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataForNextAvailableAppointment =
                intent.getParcelableExtra("extra_for_next_available_appointment")
        // A null bundle means first creation, so the run branch reads the same keys from the
        // intent.
        savedInstanceState?.let { bundle ->
            isInitialized = bundle.getBoolean(IS_INITIALIZED_EXTRA, true)
            isFromMap = bundle.getBoolean(IS_FROM_MAP, false)
            uniqueCode = bundle.getString(UNIQUE_CODE_EXTRA, null)
        }
                ?: run {
                    isFromMap = intent.getBooleanExtra(IS_FROM_MAP, false)
                    prepopulatedLocation = intent.getParcelableExtra("location_extra")
                    uniqueCode = intent.getStringExtra(UNIQUE_CODE_EXTRA)
                }

        // Example: on first launch from the map, isInitialized is true, so date-and-time opens and
        // the flag becomes false. After a rotation the bundle restores false, so no second
        // navigation happens.
        if (isFromMap && isInitialized) {
            navigator.navigateToDateAndTimeActivity(this, prepopulatedLocation, reschedule = null)
            isInitialized = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_INITIALIZED_EXTRA, isInitialized)
        outState.putBoolean(IS_FROM_MAP, isFromMap)
        outState.putString(UNIQUE_CODE_EXTRA, uniqueCode)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // checkReschedule runs only when an action bar exists, so rescheduleAppointment is read
        // only in that case.
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(false)
            it.setHomeButtonEnabled(false)
            checkReschedule()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close_menu_white, menu)
        return true
    }

    /**
     * Every menu item closes the screen, because the inflated menu holds only a close action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        close()
        return super.onOptionsItemSelected(item)
    }

    override fun goToMyAppointments() {
        navigator.navigateToMyAppointments(this)
    }

    override fun goToSelectDateAndTime(location: LocationViewModel) {
        navigator.navigateToDateAndTimeActivity(this, location, uniqueCode, rescheduleAppointment)
    }

    override fun goToLogin(onSuccess: ((Boolean) -> Unit), onError: ((String) -> Unit)) {
        msalLogin {
            onSuccess(it)
        }
    }

    /**
     * Loads the user first and fetches locations only if that succeeds. A failed user load reports
     * false.
     */
    override fun postLogin(onSuccess: ((Boolean) -> Unit), onError: ((String) -> Unit)) {
        getUserAfterLogin {
            if (it) {
                getLocationsAfterLogin {
                    onSuccess(it)
                }
            } else {
                onSuccess(false)
            }
        }
    }

    override fun goToSelectLocation(model: LocationViewModel?, bloodType: String) {
        navigator.navigateToSelectLocationActivity(this, model, rescheduleAppointment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 102: slot selection result, 101: first-time donor eligibility result
        if (requestCode == 102) {
            onBookingRequestResult(data)
        }

        if (requestCode == 101) {
            onFirstTimeDonorResults(data)
        }
    }

    private fun onBookingRequestResult(data: Intent?) {
        // A null Intent yields null, and the check below treats null and false alike.
        val isSlotSelected =
                data?.getBooleanExtra("extra_slot_selection", false) ?: null
        // A selected slot sets isInitialized back to true, so the check below keeps the activity
        // open, and the reserved appointment is handed to the fragment.
        if (isSlotSelected != null && isSlotSelected) {
            isInitialized = true
            val result = data?.getParcelableExtra<ReserveConfirmResponseViewModel>("reserved_appointment_extra")

            if (fragment.isAdded) {
                (fragment as BookAppointmentFragment).setReservedAppointment(result!!)
            }

            isFromMap = false
        }

        // Example: the user is launched from the map and backs out of date-and-time without
        // choosing a slot. isInitialized is still false, so this screen finishes too. Launches not
        // from the map never set the flag to false, so they never finish here.
        if (!isInitialized) {
            finish()
        }
    }

    private fun onFirstTimeDonorResults(data: Intent?) {
        val isEligibleToBook =
                data?.getBooleanExtra("eligible_extra", false) ?: null
        // Only an explicit eligible result resumes the booking in the fragment.
        if (isEligibleToBook != null && isEligibleToBook) {
            if (fragment.isAdded) {
                (fragment as BookAppointmentFragment).doBooking(true)
            }
        }
    }

    /**
     * The last flag marks the details screen as a reschedule when a reschedule appointment was
     * supplied.
     */
    override fun goToAppointmentDetails(appointment: ReserveConfirmResponseViewModel) {
        navigator.navigateToAppointmentDetails(this, appointment, false, false, rescheduleAppointment != null)

        // Example: a missing user or a null donationCount counts as 0, so the new-donor label is
        // "true".
        val isNewDonor = (getUserInfo(sharedPref)?.donationCount ?: 0) == 0
        // No analytics event is logged when the appointment has no donation type.
        appointment.donationType?.let { donation ->
            if (rescheduleAppointment != null) {
                // Reschedules always log the "Unique code" variant, whether or not uniqueCode is
                // set.
                firebaseAnalytics.logEvent("Appointment",
                        getBundleForAppointmentBook("Reschedule", "Unique code", donation, isNewDonor.toString()))
            } else {
                val bundle =
                        if (uniqueCode != null) {
                            getBundleForAppointmentBook("Book", "Unique code", donation, isNewDonor.toString())
                        } else {
                            getBundleForAppointmentBookNoCode("Book", donation, isNewDonor.toString())

                        }
                firebaseAnalytics.logEvent("Appointment", bundle)
            }
        }

    }

    /**
     * From the map it goes back to locations. Launches from a notification or from favourite
     * locations just finish and return to the caller. Every other launch goes to the main screen.
     */
    private fun close() {
        if (isFromMap) {
            navigator.navigateToLocations(this)
        } else {
            if (intent.getBooleanExtra(FROM_NOTIFICATION_EXTRA, false)) {
                finish()
            } else if (intent.getBooleanExtra(FROM_FAV_DONOR_LOCATIONS, false)) {
                finish()
            } else {
                navigator.navigateToMain(this)
            }
        }
    }

    private fun checkReschedule() {
        // The title changes to the reschedule label only when a reschedule appointment was passed
        // in.
        rescheduleAppointment = intent.getParcelableExtra("reschedule_extra")

        rescheduleAppointment?.let {
            supportActionBar?.setTitle(R.string.lbl_reschedule_appointment)
        }
    }

    override fun goToCheckEligibility() {
        navigator.navigateToFirstTimeDonor(this)
    }

    override fun onEditUniqueCodeRequested() {
        // The dialog is shown under UNIQUE_CODE_TAG so handleBadRequest can route validation
        // errors to it.
        val dialog = UniqueCodeDialogFragment.newInstance(
                UniqueCodeDialogFragment.UniqueCodeDialogOrigin.BOOK_APPOINTMENT
        )
        dialog.setListener(object : UniqueCodeDialogFragment.OnUniqueCodeDialogFragmentInteraction {
            override fun onUniqueCodeReady(
                    origin: UniqueCodeDialogFragment.UniqueCodeDialogOrigin,
                    uniqueCode: String,
                    locationViewModel: LocationViewModel
            ) {
                // The code and location are stored and forwarded only when the origin matches and
                // the fragment is still attached.
                if (origin == UniqueCodeDialogFragment.UniqueCodeDialogOrigin.BOOK_APPOINTMENT)
                    if (fragment.isAdded) {
                        this@BookAppointmentActivity.uniqueCode = uniqueCode
                        prepopulatedLocation = locationViewModel
                        (fragment as BookAppointmentFragment).updateBasedUniqueCodeAndLocation(
                                uniqueCode,
                                locationViewModel
                        )
                    }
            }

        })
        dialog.show(supportFragmentManager, UNIQUE_CODE_TAG)
    }

    /**
     * Read from shared preferences on every access, so it reflects the latest stored user.
     */
    override val user: UserInfoModel? get() {
        return getUserInfo(sharedPref)
    }

    override val layoutRes: Int get() {
        return R.layout.activity_single_pane
    }

    companion object {

        /**
         * IS_FROM_MAP and UNIQUE_CODE_EXTRA act as both intent extras and saved-state keys. This
         * key is used only for saved state.
         */
        private const val IS_INITIALIZED_EXTRA =
                ":IS_INITIALIZED_EXTRA"
        const val FROM_NOTIFICATION_EXTRA =
                "from_notification_extra"
        const val FROM_FAV_DONOR_LOCATIONS =
                "from_favourite_donor_locations_extra"
        const val UNIQUE_CODE_EXTRA = "unique-code-extra"
        const val IS_FROM_MAP = "is_from_map"

        private const val UNIQUE_CODE_TAG = "unique-code-tag"
    }
}
