/*
 * Shows a calendar of available donation dates for the location passed in the arguments, and
 * offers buttons that jump to the next donatable plasma date and the next donatable non-plasma
 * date. onCreate reads the arguments, and onActivityCreated initializes the presenter and asks it
 * for dates. Results come back through showAvailableDates, which sorts the slots, sets the month
 * range, gives the calendar its day map and then works out the next eligible dates to scroll to. A
 * tapped day or button sends a Date to the hosting activity through DateAndTimeCallback, if the
 * activity implements it.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.andexert.calendarlistview.library.DatePickerController
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_date_and_time.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.AvailableDaysRequestModel
import nz.co.lanvivio.infrastructure.data.network.DateSlot
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.GetAvailableDatesUseCase
import nz.co.lanvivio.infrastructure.presenters.DateAndTimePresenter
import nz.co.lanvivio.infrastructure.utils.crossfadeViews
import nz.co.lanvivio.infrastructure.utils.enableDisableView
import nz.co.lanvivio.infrastructure.utils.getMonthsBetweenDates
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.ui.callbacks.DateAndTimeCallback
import nz.co.lanvivio.ui.views.DateAndTimeView

class DateAndTimeFragment : BaseFragment(), DatePickerController, DateAndTimeView,
    View.OnClickListener {

    /**
     * Set in onCreate from the "location_extra" argument; the non-null cast there fails if that
     * argument is missing.
     */
    private lateinit var prepopulatedLocation: LocationViewModel

    private var callback: DateAndTimeCallback? = null

    private var rescheduleAppointment: ReserveConfirmResponseViewModel? = null

    /**
     * Stays null until checkEligibleDates finds a donatable non-plasma slot, and is only ever
     * assigned while null, so a later result does not replace it.
     */
    private var nextAvailableDateBlood: Date? = null

    /**
     * Same rule as nextAvailableDateBlood, but for slots whose bloodType is "PLASMA".
     */
    private var nextAvailableDatePlasma: Date? = null

    private var uniqueCode: String? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        // An activity that does not implement the callback leaves it null, so day taps and button
        // clicks do nothing.
        if (activity is DateAndTimeCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()

        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prepopulatedLocation = arguments?.getParcelable<LocationViewModel>("location_extra") as LocationViewModel
        rescheduleAppointment =
                arguments?.getParcelable<ReserveConfirmResponseViewModel>("reschedule_extra")
        uniqueCode = arguments?.getString("unique-code-extra", null)
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater?.inflate(R.layout.fragment_date_and_time, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btn_available_date_plasma.setOnClickListener(this)
        btn_available_date_blood.setOnClickListener(this)
    }

    /**
     * Lazy, so the presenter is first resolved from kodein in onActivityCreated, after
     * fragmentModule is available.
     */
    override val presenter: DateAndTimePresenter by lazy { kodein.instance<DateAndTimePresenter>() }

    override val fragmentModule: Kodein.Module = Kodein.Module {
        // The tag tells this binding apart from other use cases of the same generic type, and
        // provider builds a new use case each time one is requested.
        bind<NetworkUseCase<AvailableDaysRequestModel, ArrayList<DateSlot>>>(tag = "GetAvailableDatesUseCase") with provider {
            GetAvailableDatesUseCase(
                    privateAdapter = instance(),
                    publicAdapter = instance(),
                    sharedPref = instance(),
                    executionThread = instance(),
                    clientSession = instance()
            )
        }
    }

    /**
     * Reports 1 until showAvailableDates replaces monthRange.
     */
    override fun getMonthCount(): Int = monthRange

    override fun showErrorMessage(message: String) {
        super.showErrorMessage(message)

        // An error hides the eligible-date controls and shows the not-eligible details instead.
        disableGoToNextEligibleDateButton()
    }

    override fun onResume() {
        super.onResume()

        day_picker_calendar_list.unhightlightItems()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter must be initialized with this view before getAvailableDates is called on
        // it.
        presenter.initialize(this)

        val siteId = prepopulatedLocation.siteId
        // Null for a new booking; when rescheduling, the existing appointment's id goes into the
        // request.
        val appointmentId = rescheduleAppointment?.appointmentID

        presenter.getAvailableDates(
                prepopulatedLocation,
                AvailableDaysRequestModel(siteId, appointmentId, uniqueCode)
        )
    }

    override fun onDayOfMonthSelected(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        // Calendar months are zero-based, and the hour and minute of the current time are kept,
        // since only year, month and day are set.
        calendar.set(year, month, day)

        callback?.goToDaysView(calendar.time)
    }

    private val availableDates: ArrayList<DateSlot> = ArrayList()

    private var monthRange: Int = 1

    override fun showAvailableDates(dateSlots: ArrayList<DateSlot>) {

        // The date strings are in a fixed-width year-first format, so sorting them as text puts
        // them in time order, which checkEligibleDates and setMonthRange depend on.
        val sortedDates = dateSlots.sortedBy { it.date }

        // The range is set before setController, so getMonthCount already returns the new value
        // when the calendar is handed this controller.
        setMonthRange(sortedDates)

        day_picker_calendar_list.setController(
            this,
            createAvailableDatesData(sortedDates)
        )

        availableDates.clear()
        availableDates.addAll(sortedDates)

        checkEligibleDates()
    }

    private fun setMonthRange(dateSlots: List<DateSlot>) {
        // With no slots the range is 1. Otherwise it runs from now to the last donatable slot, or
        // from now to now if no slot can be donated.
        monthRange = if (dateSlots.isNotEmpty()) {
            val currentDate = Date()
            val lastEligibleDate =
                    dateSlots.lastOrNull { it.canDonate }?.let { parseStringDate("yyyy-MM-dd'T'HH:mm:ss", it.date)} ?: Date()

            getMonthsBetweenDates(currentDate, lastEligibleDate)
        } else {
            1
        }
    }

    override fun showLoading() {
        view?.enableDisableView(false)

        if (content_view != null && progress_bar != null) {

            crossfadeViews(
                showView = progress_bar,
                hideView = content_view,
                animate = true
            )
        }
    }

    private fun checkEligibleDates() {
        if (availableDates.isEmpty()) {
            disableGoToNextEligibleDateButton()

        } else {

            // The list is sorted in ascending order and each date is set only while null, so each
            // category keeps its earliest donatable slot.
            availableDates.forEach { slot ->

                if (nextAvailableDatePlasma == null && slot.canDonate &&
                    slot.bloodType == "PLASMA") {

                    nextAvailableDatePlasma  =  parseStringDate("yyyy-MM-dd'T'HH:mm:ss", slot.date)
                }

                if (nextAvailableDateBlood == null && slot.canDonate &&
                    slot.bloodType != "PLASMA") {

                    nextAvailableDateBlood  =  parseStringDate("yyyy-MM-dd'T'HH:mm:ss", slot.date)
                }
            }

            // disable next eligible date for BLOOD and PLASMA and show a warning
            if (nextAvailableDatePlasma == null && nextAvailableDateBlood == null) {
                disableGoToNextEligibleDateButton()

            } else {
                scrollToNextAvailableDate()
            }
        }
    }

    private fun scrollToNextAvailableDate() {

        // scroll to next eligible date for BLOOD and PLASMA
        if (nextAvailableDateBlood != null && nextAvailableDatePlasma != null) {

            btn_available_date_plasma.visibility = View.VISIBLE
            btn_available_date_blood.visibility = View.VISIBLE

            if (nextAvailableDateBlood == nextAvailableDatePlasma) {
                // both dates are the same, use any
                day_picker_calendar_list.scrollToMonth(nextAvailableDateBlood)

            } else {

                // For example, with blood on the 10th and plasma on the 3rd of a month, before()
                // is false and the calendar scrolls to the plasma date's month.
                if (nextAvailableDateBlood!!.before(nextAvailableDatePlasma)) {
                    day_picker_calendar_list
                            .scrollToMonth(nextAvailableDateBlood)

                } else {
                    day_picker_calendar_list
                            .scrollToMonth(nextAvailableDatePlasma)
                }
            }

        } else if (nextAvailableDateBlood != null) {
            // Only a non-plasma date was found, so the plasma button is hidden.
            btn_available_date_plasma.visibility = View.GONE
            btn_available_date_blood.visibility = View.VISIBLE

            day_picker_calendar_list.scrollToMonth(nextAvailableDateBlood)

        } else if (nextAvailableDatePlasma != null) {
            // Only a plasma date was found, so the blood button is hidden.
            btn_available_date_plasma.visibility = View.VISIBLE
            btn_available_date_blood.visibility = View.GONE

            day_picker_calendar_list.scrollToMonth(nextAvailableDatePlasma)
        }
    }

    /**
     * Used both when no slot is donatable and when loading fails.
     */
    private fun disableGoToNextEligibleDateButton() {
        eligible_control_layout.visibility = View.GONE
        not_eligible_details_layout.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // Reverses showLoading by re-enabling the view tree, then fading the content back in if
        // both views still exist.
        view?.enableDisableView(true)

        if (content_view != null && progress_bar != null) {

            crossfadeViews(
                showView = content_view,
                hideView = progress_bar,
                animate = true
            )
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_available_date_plasma -> {
                // A button does nothing if its date was never found or no callback is attached.
                nextAvailableDatePlasma?.let {
                    callback?.goToDaysView(it)
                }
            }

            R.id.btn_available_date_blood -> {
                nextAvailableDateBlood?.let {
                    callback?.goToDaysView(it)
                }
            }
        }
    }

    private fun createAvailableDatesData(dateSlots: List<DateSlot>): HashMap<Date, Boolean> {

        val data: HashMap<Date, Boolean> = HashMap()

        dateSlots.forEach {
            // The key keeps only the day, so slots on the same day share one entry, which is true
            // if any of that day's slots can be donated.
            val key = parseStringDate("yyyy-MM-dd", it.date)
            // For example, if a day's slots arrive with canDonate false and then true, the entry
            // becomes true, and a later false slot for that day leaves it true.
            data[key] = data[key] == true || it.canDonate
        }

        return data
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
