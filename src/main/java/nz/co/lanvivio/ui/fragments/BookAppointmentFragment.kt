/*
 * Runs the screen where a donor books or reschedules a blood donation appointment. It gathers a
 * site, a reserved time slot, a donation type and a hearing-assistance choice. Starting state
 * comes from the fragment arguments on first creation, or from the saved bundle after a restart.
 * The host activity, through the callback, supplies the user, navigation and login, and the
 * presenter fetches sites and submits bookings, reporting back through the view methods. Every
 * path that changes the site or slot ends in bindView, which redraws the screen and lets
 * checkBookButton decide whether Book is enabled.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import java.util.Calendar
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.presenters.BookAppointmentPresenter
import nz.co.lanvivio.infrastructure.services.RegistrationIntentService
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.crossfadeViews
import nz.co.lanvivio.infrastructure.utils.enableDisableView
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.activities.BookAppointmentActivity
import nz.co.lanvivio.ui.callbacks.BookAppointmentCallback
import nz.co.lanvivio.ui.views.BookAppointmentView

/**
 * Listens to card clicks and the hearing-assistance switch, and serves as the presenter's view.
 */
class BookAppointmentFragment : BaseFragment(),
    View.OnClickListener, BookAppointmentView,
    CompoundButton.OnCheckedChangeListener {
    override val fragmentModule: Kodein.Module = Kodein.Module(FragmentModuleBindings)

    /**
     * Resolved from the Kodein container on first use, which is normally the initialize call in
     * onActivityCreated.
     */
    override val presenter: BookAppointmentPresenter by lazy {
        kodein.instance<BookAppointmentPresenter>()
    }

    /**
     * Set only when the host implements the callback and cleared in onDetach; every use goes
     * through ?. so calls are skipped while it is null.
     */
    internal var callback: BookAppointmentCallback? = null

    /**
     * Site currently shown; bindView may replace it with one built from the reserved appointment.
     */
    private var location: LocationViewModel? = null
    /**
     * Slot the user picked; Book is enabled only while this is non-null and has a date and time.
     */
    private var reservedAppointment: ReserveConfirmResponseViewModel? = null
    /**
     * Existing appointment being replaced; it is non-null only in reschedule mode and is passed to
     * every presenter booking call.
     */
    private var rescheduleAppointment: ReserveConfirmResponseViewModel? = null

    /**
     * Not saved in onSaveInstanceState; onViewCreated reads it from the callback again.
     */
    private var nextAvailableAppointmentDetail: NextAvailableAppointmentDetailsViewModel? = null

    /**
     * Stores the host as the callback only if it implements BookAppointmentCallback, so another
     * host leaves the callback null.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is BookAppointmentCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A first creation reads from the arguments, where no reserved slot exists yet; a restart
        // also restores the reserved slot.
        if (savedInstanceState == null) {
            rescheduleAppointment = arguments.getParcelable("reschedule_extra") as ReserveConfirmResponseViewModel?
            location = arguments.getParcelable("location_extra") as LocationViewModel?
        } else {
            rescheduleAppointment = savedInstanceState.getParcelable("reschedule_extra")
            reservedAppointment = savedInstanceState.getParcelable("reserved_appointment_extra")
            location = savedInstanceState.getParcelable("location_extra")
        }
    }

    /**
     * Returns null when no inflater is given.
     */
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater?.inflate(R.layout.fragment_book_appointment, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each card, the Book button and the switch share this fragment as listener; onClick tells
        // them apart by id.
        view!!.findViewById<FrameLayout>(R.id.select_date_time_card_view).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.select_location_card_view).setOnClickListener(this)
        view.findViewById<Button>(R.id.make_booking_button).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.select_unique_code).setOnClickListener(this)
        view.findViewById<SwitchCompat>(R.id.hearing_assistance_switch).setOnCheckedChangeListener(this)

        // In reschedule mode the same button submits the reschedule, so only its label changes.
        if (rescheduleAppointment != null) {
            view.findViewById<Button>(R.id.make_booking_button).text = getString(R.string.lbl_reschedule)
        }

        // Only guests get a click on the donation-type card, which shows a login warning.
        if (callback?.user == null) {
            view.findViewById<FrameLayout>(R.id.select_blood_type_view).setOnClickListener(this)
        }

        // The switch listener is registered above, so if this assignment changes the state,
        // onCheckedChanged runs and logs an analytics event. A null preference counts as off.
        callback?.user?.let {
            view.findViewById<SwitchCompat>(R.id.hearing_assistance_switch)
                .isChecked = it.isHearingAssistanceRequired ?: false
        }

        // add unique code
        val uniqueCode = (activity as BookAppointmentActivity).uniqueCode
        uniqueCode?.let {
            view.findViewById<TextView>(R.id.unique_code_value_text_view).text = it
        }

        // Guests never see the unique-code row.
        if (callback?.user == null) {
            view.findViewById<RelativeLayout>(R.id.unique_code_container).visibility = View.GONE
        }

        // Read here because onActivityCreated, which runs after this, needs it to choose how to
        // prefill.
        nextAvailableAppointmentDetail = callback?.dataForNextAvailableAppointment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initialize presenter with view
        presenter.initialize(this)

        // On first creation in reschedule mode the old time is cleared, so Book stays disabled
        // until a new time is chosen; setReservedAppointment also asks for the old site.
        if (savedInstanceState == null && rescheduleAppointment != null) {
            // bind view based on reschedule appointment
            rescheduleAppointment!!.appointmentDateTime = null
            setReservedAppointment(rescheduleAppointment!!)
        }

        // bind view based on location
        if (location != null) {
            bindView(location!!)
        } else if (reservedAppointment != null) {
            // Throws if the reserved slot has no site id.
            getLocationById(reservedAppointment!!.donationSiteID!!)
        } else if (nextAvailableAppointmentDetail != null) {
            prefillForNextAvailable(nextAvailableAppointmentDetail!!)
        } else {
            checkDefaultLocation()
        }
    }

    /**
     * When a prepared slot is present, bindView(null) builds the site from that slot. Otherwise
     * the site is fetched by id and comes back through setDonorLocation.
     */
    private fun prefillForNextAvailable(nextAvailableAppointmentDetail: NextAvailableAppointmentDetailsViewModel) {
        nextAvailableAppointmentDetail.reserveConfirmResponseViewModel?.let {
            reservedAppointment = it
            bindView(null)
        } ?: this.presenter.getDonationLocationById(nextAvailableAppointmentDetail.siteId)
    }

    /**
     * The three values written here are the ones onCreate reads back on restart.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putParcelable("reschedule_extra", rescheduleAppointment)
        outState?.putParcelable("reserved_appointment_extra", reservedAppointment)
        outState?.putParcelable("location_extra", location)
        super.onSaveInstanceState(outState)
    }

    /**
     * Clicks from views with other ids are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.select_date_time_card_view -> goToSelectDateAndTime()
            R.id.select_location_card_view -> goToSelectLocation()
            R.id.make_booking_button -> confirmAppointment()
            R.id.select_blood_type_view -> showWarningMsg()
            R.id.select_unique_code -> editUniqueCode()
        }
    }

    /**
     * The description text follows the switch, and each toggle logs one event with Turn_on or
     * Turn_off.
     */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            view!!.findViewById<TextView>(R.id.hearing_assistance_description_text_view).setText(
                resources.getString(R.string.lbl_hearing_assistance_enabled)
            )
        } else {
            view!!.findViewById<TextView>(R.id.hearing_assistance_description_text_view).setText(
                resources.getString(R.string.lbl_hearing_assistance_disabled)
            )
        }
        firebaseAnalytics.logEvent(
            "Require_hearing_assistance_booking",
            getBundleForEvent(
                if (isChecked) {
                    "Turn_on"
                } else {
                    "Turn_off"
                }
            )
        )
    }

    /**
     * Logged-in users never reach this dialog, because the card only has this listener for guests.
     */
    private fun showWarningMsg() {
        if (callback?.user == null) {
            showAlertDialog(
                activity,
                null,
                activity.getString(R.string.msg_not_loggedIn_blood_type_war)
            ).show()
        }
    }

    private fun editUniqueCode() {
        callback?.onEditUniqueCodeRequested()
    }

    override fun goToAppointmentDetails(response: ReserveConfirmResponseViewModel) {
        callback?.goToAppointmentDetails(response)
    }

    override fun showCannotConfirmAppointmentError() {
        callback?.showCannotConfirmAppointmentError()
    }

    /**
     * A guest must log in first; after a successful login the booking starts and registration work
     * is queued. A logged-in user only confirms with Yes.
     */
    private fun confirmAppointment() {
        if (callback?.user == null) {
            goToLogin { successLogIn ->
                if (successLogIn) {
                    doBooking(false)
                    RegistrationIntentService.enqueueWork(getContextCompat())
                }
            }
        } else {
            showAlertDialog(activity, null, getString(R.string.msg_confirm_app))
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes) { _, _ -> doBooking(false) }
                .show()
        }
    }

    /**
     * Passing true skips the redirect to the eligibility check for a donor with no past donations.
     * With no user it prompts for login again, then checks the user the callback holds afterwards.
     */
    fun doBooking(ignoreFirstTimeDonorCheck: Boolean) {
        val rUser = callback?.user
        if (rUser == null) {
            goToLogin { givenUser ->
                if (givenUser) {
                    callback?.user?.let { checkFirstTimeDonor(it, ignoreFirstTimeDonorCheck) }
                }
            }
        } else {
            checkFirstTimeDonor(rUser, ignoreFirstTimeDonorCheck)
        }
    }

    private fun checkFirstTimeDonor(rUser: UserInfoModel, ignoreFirstTimeDonorCheck: Boolean) {
        // Example: donationCount 0 with the flag false goes to the eligibility check;
        // donationCount 3 books.
        if (rUser.donationCount == 0 && !ignoreFirstTimeDonorCheck) {
            callback?.goToCheckEligibility()
        } else {
            val hearingAssistanceEnabled =
                view!!.findViewById<SwitchCompat>(R.id.hearing_assistance_switch).isChecked
            // The stored preference is nullable, so a null preference with the switch off still
            // counts as different (false != null) and takes the update-then-book path.
            if (hearingAssistanceEnabled != rUser.isHearingAssistanceRequired) {
                // reservedAppointment is non-null here in normal use because Book is only enabled
                // while a slot is reserved.
                presenter.doUpdateContactAndBooking(
                    reservedAppointment!!,
                    rescheduleAppointment,
                    view!!.findViewById<SwitchCompat>(R.id.hearing_assistance_switch).isChecked
                )
            } else {
                presenter.doBooking(reservedAppointment!!, rescheduleAppointment)
            }
        }
    }

    /**
     * The presenter calls this with the result of getDonationLocationById; a null site makes
     * bindView fall back to the reserved slot or the empty state.
     */
    override fun setDonorLocation(location: LocationViewModel?) {
        bindView(location)
    }

    /**
     * Every view is disabled first so nothing can be tapped while a request runs.
     */
    override fun showLoading() {
        view?.let {
            it.enableDisableView(false)
        }

        // The crossfade runs only when both the progress bar and the content exist; the progress
        // bar is passed first here and the content first in hideLoading.
        if (view?.findViewById<ScrollView>(R.id.content_view) != null &&
            view?.findViewById<ProgressBar>(R.id.progress_bar) != null
        ) {
            crossfadeViews(
                view!!.findViewById<ProgressBar>(R.id.progress_bar),
                view!!.findViewById<ScrollView>(R.id.content_view),
                true
            )
        }
    }

    override fun hideLoading() {
        view?.let {
            it.enableDisableView(true)
            // Enabling every view enables Book too; it stays on only while a time is reserved
            checkBookButton()
        }

        if (view?.findViewById<ScrollView>(R.id.content_view) != null &&
            view?.findViewById<ProgressBar>(R.id.progress_bar) != null
        ) {
            crossfadeViews(
                view!!.findViewById<ScrollView>(R.id.content_view),
                view!!.findViewById<ProgressBar>(R.id.progress_bar),
                true
            )
        }
    }

    /**
     * The login prompt reports true only through the callback's success path, and false on cancel
     * or failed login. If the callback is null after Login is pressed, onResult is never called.
     */
    private fun goToLogin(onResult: (Boolean) -> Unit) {
        showAlertDialog(activity, null, getString(R.string.msg_confirm_appointment))
            .setPositiveButton(R.string.lbl_login) { dialogInterface, _ ->
                dialogInterface.dismiss()
                callback?.goToLogin({ _ -> onResult.invoke(true) }, { onResult.invoke(false) })
            }
            .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
                onResult.invoke(false)
            }
            .show() // show the dialog
    }

    /**
     * Clears the shown time and site, disables Book and replaces the site-card listener with one
     * that does nothing, so the site cannot be changed. It then shows the new code and site and
     * redraws through bindView. bindView runs checkBookButton, so Book turns on again if the
     * reserved slot still has a time.
     */
    fun updateBasedUniqueCodeAndLocation(uniqueCode: String, locationViewModel: LocationViewModel) {
        view!!.findViewById<TextView>(R.id.app_time_value_text_view).text = null
        view!!.findViewById<TextView>(R.id.location_value_text_view).text = null
        view!!.findViewById<Button>(R.id.make_booking_button).isEnabled = false
        view!!.findViewById<FrameLayout>(R.id.select_location_card_view).setOnClickListener { }
        view!!.findViewById<TextView>(R.id.unique_code_value_text_view).text = uniqueCode
        location = locationViewModel
        locationViewModel?.let {
            view!!.findViewById<TextView>(R.id.location_value_text_view).text = it.address
        }
        bindView(location)
    }

    // check if has default donation site and bind
    private fun checkDefaultLocation() {
        val user = callback?.user
        if (user == null) {
            bindView(null)
        } else {
            if (user.defaultDonationSiteId != null) {
                getLocationById(user.defaultDonationSiteId)
            } else {
                bindView(null)
            }
        }
    }

    /**
     * Dropping the reserved slot makes checkBookButton disable Book.
     */
    override fun showErrorMessage(message: String) {
        super.showErrorMessage(message)
        view!!.findViewById<TextView>(R.id.app_time_value_text_view).text = null
        reservedAppointment = null
        checkBookButton()
    }

    /**
     * Code 0 is a donation-type problem and code 1 a date/time problem; every other code is
     * treated as a wrong site.
     */
    override fun onArchitectureError(errorCode: Int, errorMsg: String) {
        when (errorCode) {
            0 -> {
                showErrorDonationTypeIdErrorDialog(errorMsg)
            }
            1 -> {
                showAppointmentDateTimeErrorDialog(errorMsg)
            }
            else -> {
                showWrongLocationError(errorMsg)
            }
        }
    }

    /**
     * Called on first creation in reschedule mode and, as a public method, by other code. The
     * screen is redrawn only after the site fetch returns, so a slot with no site id is stored
     * without a redraw.
     */
    fun setReservedAppointment(reservedAppointment: ReserveConfirmResponseViewModel) {
        this.reservedAppointment = reservedAppointment

        // get location again
        reservedAppointment.donationSiteID?.run {
            getLocationById(this)
        }
    }

    /**
     * On OK, the donation-type card is reset to the guest or user default, as setBloodType does
     * when no slot is reserved, and then the time is cleared and Book disabled.
     */
    private fun showErrorDonationTypeIdErrorDialog(errorMsg: String) {
        showAlertDialog(activity, null, errorMsg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val currentUser = callback?.user
                if (currentUser == null) {
                    view!!.findViewById<ImageView>(R.id.blood_type_image_view).clearColorFilter()
                    view!!.findViewById<TextView>(R.id.blood_type_value_text_view)
                        .text =
                        getConvertedDonationType(
                            "WHOLE BLOOD"
                        )
                } else {
                    // Plasma gets a tint on the icon; any other type clears it.
                    if (currentUser.donorDonationTypeID == "PLASMA") {
                        view!!.findViewById<ImageView>(R.id.blood_type_image_view).setColorFilter(
                            ContextCompat.getColor(
                                view!!.findViewById<ImageView>(R.id.blood_type_image_view).context,
                                R.color.blood_donation_type_plasma_color
                            )
                        )
                    } else {
                        view!!.findViewById<ImageView>(R.id.blood_type_image_view).clearColorFilter()
                    }

                    val bloodTypeDisplayed = getConvertedDonationType(currentUser.donorDonationTypeID)

                    // Only a null user type gives null and hides the card; an unknown type gives
                    // an empty label and the card stays visible.
                    if (bloodTypeDisplayed != null) {
                        view!!.findViewById<TextView>(R.id.blood_type_value_text_view)
                            .text = bloodTypeDisplayed
                        view!!.findViewById<FrameLayout>(R.id.select_blood_type_view).visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<FrameLayout>(R.id.select_blood_type_view).visibility =
                            View.GONE
                    }
                }
                view!!.findViewById<TextView>(R.id.app_time_value_text_view).text = null
                view!!.findViewById<Button>(R.id.make_booking_button).isEnabled = false
            }
            .show()
    }

    /**
     * On OK, the site and slot are dropped and bindView(null) hides the date/time card and
     * disables Book.
     */
    private fun showWrongLocationError(errorMsg: String) {
        showAlertDialog(activity, null, errorMsg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                location = null
                reservedAppointment = null
                bindView(null)
            }
            .show()
    }

    /**
     * OK clears the shown time and disables Book; the other button opens the user's appointments.
     */
    private fun showAppointmentDateTimeErrorDialog(errorMsg: String) {
        showAlertDialog(activity, null, errorMsg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                view!!.findViewById<TextView>(R.id.app_time_value_text_view).text = null
                view!!.findViewById<Button>(R.id.make_booking_button).isEnabled = false
            }
            .setNegativeButton(R.string.lbl_view_my_appointments) { _, _ ->
                callback?.goToMyAppointments()
            }
            .show()
    }

    // Fetch the donation site with the given id
    private fun getLocationById(defaultDonationSiteId: String) {
        presenter.getDonationLocationById(defaultDonationSiteId)
    }

    /**
     * The date/time card becomes visible only in bindView branches that also set location, so it
     * is non-null while the card can be tapped.
     */
    private fun goToSelectDateAndTime() {
        callback?.goToSelectDateAndTime(location!!)
    }

    /**
     * Passes the shown donation-type label, which may be empty, along with the current site, which
     * may be null.
     */
    private fun goToSelectLocation() {
        callback?.goToSelectLocation(
            location,
            view!!.findViewById<TextView>(R.id.blood_type_value_text_view).text.toString()
        )
    }

    /**
     * The three branches are an explicit site, a site built from the reserved slot, or nothing,
     * which hides the date/time card. A site whose latitude is exactly 0.0 locks the site card,
     * and so does every site built from a slot, since it has zero coordinates. Afterwards it
     * always ends loading, redraws the donation type and rechecks Book.
     */
    private fun bindView(location: LocationViewModel?) {
        // bind location data
        if (location != null) {
            this.location = location
            if (location.latitude == 0.0) {
                view!!.findViewById<FrameLayout>(
                    R.id.select_location_card_view
                ).setOnClickListener(null)
            }
            view!!.findViewById<TextView>(R.id.location_value_text_view).text =
                location.address
            view!!.findViewById<FrameLayout>(R.id.select_date_time_card_view).visibility =
                View.VISIBLE
        } else if (reservedAppointment != null) {
            this.location = constructLocationFromAppoitment()
            view!!.findViewById<TextView>(R.id.location_value_text_view).text =
                this.location?.address
            view!!.findViewById<FrameLayout>(R.id.select_location_card_view)
                .setOnClickListener(null)
            view!!.findViewById<FrameLayout>(R.id.select_date_time_card_view).visibility =
                View.VISIBLE
        } else {
            view!!.findViewById<FrameLayout>(R.id.select_date_time_card_view).visibility =
                View.GONE
            view!!.findViewById<TextView>(R.id.location_value_text_view).text = null
        }

        hideLoading()
        // set blood type
        setBloodType()

        // Check buttons
        checkBookButton()
    }

    /**
     * Builds a site from the address fields of the reserved slot. A missing site id becomes an
     * empty string, and coordinates are 0.0, which bindView treats as a site that cannot be
     * changed.
     */
    private fun constructLocationFromAppoitment(): LocationViewModel =
        LocationViewModel(
            reservedAppointment?.donationSiteID ?: "",
            null,
            reservedAppointment?.donationSiteName,
            reservedAppointment?.city,
            null,
            reservedAppointment?.addressLine1,
            reservedAppointment?.suburb,
            0,
            reservedAppointment?.addressLine2,
            null,
            0.0,
            0.0,
            null,
            null,
            0.0F,
            "WHOLE BLOOD"
        )

    /**
     * Book is enabled only for a reserved slot whose time string is non-empty; that string is
     * parsed as yyyy-MM-dd'T'HH:mm:ss.
     */
    private fun checkBookButton() {
        if (reservedAppointment == null ||
            TextUtils.isEmpty(reservedAppointment!!.appointmentDateTime)
        ) {
            view!!.findViewById<Button>(R.id.make_booking_button).isEnabled = false
        } else {
            val reservedSlot = reservedAppointment!!
            val appointmentStartDateTime =
                reservedSlot.appointmentDateTime ?: return
            val appointmentStartDateTimeCalendar =
                Calendar.getInstance().apply {
                    time =
                        parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentStartDateTime)
                }
            // End time = start plus the duration for the donation type. If that duration resource
            // were 60, a 9:00 start would show 9:00 AM - 10:00 AM, then a line break and the full
            // weekday date.
            val appointmentEndDateTimeCalendar =
                Calendar.getInstance().apply {
                    timeInMillis = appointmentStartDateTimeCalendar.timeInMillis
                    add(
                        Calendar.MINUTE,
                        getAppointmentDurationForDonationType(reservedSlot.donationType ?: ""))
                }
            val appointmentTimeformatted =
                convertDateToString("h:mm a", appointmentStartDateTimeCalendar.time) + " - " +
                        convertDateToString("h:mm a", appointmentEndDateTimeCalendar.time)
            val appointmentDateDateFormatted =
                convertDateToString(
                    "EEEE, d MMMM yyyy",
                    parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentStartDateTime)
                )
            view!!.findViewById<TextView>(R.id.app_time_value_text_view).text =
                appointmentTimeformatted + "\n" + appointmentDateDateFormatted

            view!!.findViewById<Button>(R.id.make_booking_button).isEnabled = true
        }
    }

    /**
     * The reserved slot's type comes first; without a slot a guest sees whole blood and a user
     * sees their own type.
     */
    private fun setBloodType() {
        if (reservedAppointment != null) {
            if (reservedAppointment!!.donationType == "PLASMA") {
                view!!.findViewById<ImageView>(R.id.blood_type_image_view).setColorFilter(
                    ContextCompat.getColor(
                        view!!.findViewById<ImageView>(R.id.blood_type_image_view).context,
                        R.color.blood_donation_type_plasma_color
                    )
                )
            } else {
                view!!.findViewById<ImageView>(R.id.blood_type_image_view).clearColorFilter()
            }
            // With a slot the card is always shown, even when the type has no label and the text
            // is empty.
            view!!.findViewById<FrameLayout>(R.id.select_blood_type_view).visibility =
                View.VISIBLE
            view!!.findViewById<TextView>(R.id.blood_type_value_text_view).text =
                getConvertedDonationType(reservedAppointment!!.donationType ?: "")
        } else {
            val currentUser = callback?.user
            if (currentUser == null) {
                view!!.findViewById<ImageView>(R.id.blood_type_image_view).clearColorFilter()
                view!!.findViewById<TextView>(R.id.blood_type_value_text_view)
                    .text =
                    getConvertedDonationType("WHOLE BLOOD")
            } else {
                if (currentUser.donorDonationTypeID == "PLASMA") {
                    view!!.findViewById<ImageView>(R.id.blood_type_image_view).setColorFilter(
                        ContextCompat.getColor(
                            view!!.findViewById<ImageView>(R.id.blood_type_image_view).context,
                            R.color.blood_donation_type_plasma_color
                        )
                    )
                } else {
                    view!!.findViewById<ImageView>(R.id.blood_type_image_view).clearColorFilter()
                }

                val bloodTypeDisplayed = getConvertedDonationType(currentUser.donorDonationTypeID)

                if (bloodTypeDisplayed != null) {
                    view!!.findViewById<TextView>(R.id.blood_type_value_text_view)
                        .text = bloodTypeDisplayed
                    view!!.findViewById<FrameLayout>(R.id.select_blood_type_view).visibility =
                        View.VISIBLE
                } else {
                    view!!.findViewById<FrameLayout>(R.id.select_blood_type_view).visibility =
                        View.GONE
                }
            }
        }
    }

    /**
     * Rebuilt from string resources on every call, so the labels follow the current locale.
     */
    private fun getConvertedBloodTypeMapping(): Map<String, String> {
        return mapOf(
            "WHOLE BLOOD" to resources.getString(R.string.blood_type_conversion_whole_blood),
            "PLASMA" to resources.getString(R.string.blood_type_conversion_plasma),
            "PLATELETS" to resources.getString(R.string.blood_type_conversion_platelet)
        )
    }

    /**
     * A null type gives null, which callers use to hide the card; an unknown type gives an empty
     * string.
     */
    private fun getConvertedDonationType(type: String?): String? {
        return if (type == null) {
            null
        } else {
            getConvertedBloodTypeMapping()[type] ?: ""
        }
    }

    /**
     * Durations are minutes added to the start time by checkBookButton; an unknown type, including
     * the empty string, falls back to the plasma duration.
     */
    private fun getAppointmentDurationForDonationType(type: String): Int {
        val durationMap = mapOf(
            "WHOLE BLOOD" to
                resources.getInteger(R.integer.appointment_duration_whole_blood),
            "PLASMA" to
                resources.getInteger(R.integer.appointment_duration_plasma),
            "PLATELETS" to
                resources.getInteger(R.integer.appointment_duration_platelet)
        )
        return durationMap[type] ?: resources.getInteger(R.integer.appointment_duration_plasma)
    }
}
