/*
 * Shows a scrollable multi-column grid of donation time slots for one location and passes a tapped
 * slot's list to the host activity. Arguments read in onCreate fix the location, starting day,
 * optional reschedule appointment and code. onViewCreated configures availability_view and queues
 * a delayed handler message, which calls loadPeriod to ask the presenter for slots. The presenter
 * answers through setTimeSlots, which stores the loaded date range in accessibleStartDay and
 * accessibleEndDay. When the grid reports a reached edge, the next fetch is anchored on that
 * range.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog

import com.alamkanak.weekview.WeekViewEvent
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_days_view_2.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.data.network.TimeSlotsRequest
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.GetTimeSlotsUseCase
import nz.co.lanvivio.infrastructure.presenters.DaysView2Presenter
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel
import nz.co.lanvivio.ui.callbacks.DaysViewCallback
import nz.co.lanvivio.ui.views.DaysView2View

/**
 * Acts as the presenter's view and as the grid's event listener, which is registered in
 * initialiseMultipleAvailabilityView.
 */
class DaysView2Fragment : BaseFragment(), DaysView2View, AvailabilityEventListener {
    companion object {
    }

    /**
     * Message 1 on this handler triggers the initial loadPeriod call, and onDestroyView clears it.
     */
    private val handler = WeekViewHandler(this)

    /**
     * Set only when the host activity implements DaysViewCallback. While it is null, slot clicks
     * are dropped and the user's blood type reads as null.
     */
    private var callback: DaysViewCallback? = null

    override val presenter by lazy { kodein.instance<DaysView2Presenter>() }

    /**
     * Uses provider, so each lookup of the tagged use case builds a new GetTimeSlotsUseCase.
     */
    override val fragmentModule = Kodein.Module {
        bind<UseCase<TimeSlotsRequest, HashMap<Date, ArrayList<WeekViewEvent>>>>("GetTimeSlotsUseCase") with provider {
            GetTimeSlotsUseCase(activity, instance(), instance(), instance(), instance())
        }
    }

    private lateinit var prepopulatedLocation: LocationViewModel
    private lateinit var selectedDay: Date
    private var rescheduleAppointment: ReserveConfirmResponseViewModel? = null

    /**
     * Both start equal to selectedDay and are replaced by the presenter's cached range in
     * setTimeSlots. Edge fetches step outward from them.
     */
    private lateinit var accessibleStartDay: Date
    private lateinit var accessibleEndDay: Date

    private var uniqueCode: String? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        if (activity is DaysViewCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Casting a null result to a non-null type throws, so the location and selected-day
        // arguments are required. The reschedule and unique-code arguments may be absent.
        prepopulatedLocation = arguments?.getParcelable<LocationViewModel>("location_extra") as LocationViewModel
        selectedDay = arguments?.getSerializable("selected_day_extra") as Date
        rescheduleAppointment = arguments?.getParcelable("reschedule_extra")
        uniqueCode = arguments?.getString("unique-code-extra", null)

        // Date is mutable, so each field gets its own copy rather than sharing the instance taken
        // from the arguments.
        accessibleStartDay = selectedDay.clone() as Date
        accessibleEndDay = selectedDay.clone() as Date
    }

    override fun onResume() {
        super.onResume()
    }

    /****************************fragment life cycles*******************************/

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_days_view_2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindView()
        initialiseMultipleAvailabilityView()

        // Pull-to-refresh is turned off. The layout still shows its spinner because showLoading
        // sets isRefreshing.
        refresh_layout.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops a pending initial load so loadPeriod cannot run once the views are gone.
        handler.removeMessages(1)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs after onViewCreated, so the load queued there 500 ms ahead is normally still
        // pending when the presenter is initialised.
        presenter.initialize(this)
    }

    /****************************view life cycle*******************************/

    override fun showLoading() {
        // Each change is posted to its view's queue instead of being applied at once. The grid's
        // interaction lock matches the spinner state.
        refresh_layout.post {
            refresh_layout.isRefreshing = true
        }

        availability_view.post {
            availability_view.disableInteraction()
        }
    }

    override fun hideLoading() {
        refresh_layout.post {
            refresh_layout.isRefreshing = false
        }

        availability_view.post {
            availability_view.enableInteraction()
        }
    }

    /**
     * Note banners are only ever made visible here, never hidden, so they stay shown across later
     * calls. When exactly one type is available, its icon appears and its banner and icon open an
     * explanatory dialog. With two types, both banners show and the icons are left untouched. With
     * an empty list, only the grid update happens.
     */
    override fun setTimeSlots(model: AvailabilityModel, availableBloodTypeList: List<String>, cachedStartDay: Date, cachedEndDay: Date) {
        LOG_D("DaysView2Fragment", "setTimeSlots!!! cachedStartDay: $cachedStartDay | cachedEndDay: $cachedEndDay")

        accessibleStartDay = cachedStartDay.clone() as Date
        accessibleEndDay = cachedEndDay.clone() as Date

        for (bloodType in availableBloodTypeList) {
            if (bloodType == "WHOLE BLOOD") {
                whole_blood_note_container_layout.visibility = View.VISIBLE
                whole_blood_note_layout.visibility = View.VISIBLE
            } else if (bloodType == "PLASMA") {
                plasma_note_container_layout.visibility = View.VISIBLE
                plasma_note_layout.visibility = View.VISIBLE
            }
        }

        if (availableBloodTypeList.size == 1) {
            val bloodType = availableBloodTypeList.first()

            if (bloodType == "WHOLE BLOOD") {
                whole_blood_note_icon.visibility = View.VISIBLE
                plasma_note_icon.visibility = View.GONE

                // An O- donor gets its own whole-blood-only message. With no callback or user, the
                // general message is used.
                val message = if (callback?.user?.bloodType == "O-") getString(R.string.msg_availability_o_negative_whole_blood_only) else getString(R.string.msg_availability_whole_blood_only)

                val showAlertDialogAction: () -> AlertDialog = {
                    showAlertDialog(activity, null, message)
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
                whole_blood_note_layout.setOnClickListener { showAlertDialogAction() }
                whole_blood_note_icon.setOnClickListener { showAlertDialogAction() }
            } else if (bloodType == "PLASMA") {
                plasma_note_icon.visibility = View.VISIBLE
                whole_blood_note_icon.visibility = View.GONE

                val showAlertDialogAction: () -> AlertDialog = {
                    showAlertDialog(activity, null, getString(R.string.msg_availability_plasma_only))
                        .setPositiveButton(R.string.ok, null)
                        .show()
                }
                plasma_note_layout.setOnClickListener { showAlertDialogAction() }
                plasma_note_icon.setOnClickListener { showAlertDialogAction() }
            }
        }

        availability_view.update(model)
    }

    override fun onAvailableCellClicked(item: AvailabilityItemType.Available) {
        LOG_D("DaysView2Fragment", "onAvailableCellClicked(item: $item)")

        // Hands the tapped cell's slot list to the host. Nothing happens when no callback is
        // attached.
        callback?.onEventClicked(item.data as ArrayList<TimeSlotViewModel>)
    }

    override fun onAvailabilityEdgeReached(edge: AvailabilityEdge) {
        LOG_D("DaysView2Fragment", "onPlaceholderSideReached(side: $edge)")

        when (edge) {
            // Requests from a week before the loaded range. For example, an accessibleStartDay of
            // the 10th gives a request starting on the 3rd. Passing the edge lets the presenter
            // tell which side is being extended.
            AvailabilityEdge.LEFT -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = accessibleStartDay.time
                calendar.add(Calendar.DAY_OF_MONTH, -7)

                presenter.getTimeSlots(
                    calendar.time,
                    3,
                    4,
                    prepopulatedLocation.siteId.toString(),
                    rescheduleAppointment?.appointmentID,
                    uniqueCode,
                    true,
                    edge
                )
            }
            // Unlike the left edge, no offset is applied, so the request starts at
            // accessibleEndDay itself.
            AvailabilityEdge.RIGHT -> {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = accessibleEndDay.time

                presenter.getTimeSlots(
                    calendar.time,
                    3,
                    4,
                    prepopulatedLocation.siteId.toString(),
                    rescheduleAppointment?.appointmentID,
                    uniqueCode,
                    true,
                    edge
                )
            }
        }
    }

    /****************************view util functions*******************************/

    private fun bindView() {
        // Both banners share one template filled with the localised type name and its duration. An
        // unrecognised type would insert an empty name.
        val wholeBloodNote = resources.getString(
            R.string.lbl_availability_donation_type_note,
            getConvertedDonationType("WHOLE BLOOD"),
            getAppointmentDurationForDonationType("WHOLE BLOOD")
        )

        val plasmaNote = resources.getString(
            R.string.lbl_availability_donation_type_note,
            getConvertedDonationType("PLASMA"),
            getAppointmentDurationForDonationType("PLASMA")
        )

        whole_blood_note_value_text_view.text = wholeBloodNote
        plasma_note_value_text_view.text = plasmaNote
    }

    private class WeekViewHandler(fragment: DaysView2Fragment) : Handler() {

        /**
         * The weak reference keeps a queued message from holding the fragment alive. If the
         * fragment has been collected, the message is ignored.
         */
        private val reference = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            reference.get()?.run {
                loadPeriod()
            }
        }
    }

    /**
     * Shows three columns at a time. Placeholder columns are enabled, and registering this
     * fragment as listener routes cell taps and edge events to it.
     */
    private fun initialiseMultipleAvailabilityView() {
        availability_view.run {
            setUnavailableMessage(getString(R.string.lbl_availability_selector_full))
            // Receives the value the grid passes for an available cell and formats it into the
            // localised label.
            setAvailableMessageTransformer {
                getString(R.string.lbl_availability_selector_number_available, it)
            }

            setAvailableItemRenderType(AvailableItemRenderType.MULTIPLE)
            setUnavailableItemMergeType(UnavailableItemMergeType.SINGLE)

            setSupportColumnPlaceholderObjects(true)
            setEventListener(this@DaysView2Fragment)

            setTotalVisibleColumns(3)

            // The fragment's own handler, not the view's
            this@DaysView2Fragment.handler.removeMessages(1)
            // Clearing first leaves only one pending initial load, even if the view is created
            // again. The load fires 500 ms later through handleMessage.
            this@DaysView2Fragment.handler.sendEmptyMessageDelayed(1, 500)
        }
    }

    /**
     * The first fetch is anchored on selectedDay itself and passes no edge, unlike the
     * edge-triggered requests.
     */
    private fun loadPeriod() {
        presenter.getTimeSlots(
            selectedDay,
            3,
            4,
            prepopulatedLocation.siteId.toString(),
            rescheduleAppointment?.appointmentID,
            uniqueCode,
            true
        )
    }

    /**
     * Rebuilt from resources on each call. Keys must match the exact upper-case type strings used
     * elsewhere in this class.
     */
    private fun getConvertedBloodTypeMapping(): Map<String, String> {
        return mapOf(
            "WHOLE BLOOD" to resources.getString(R.string.blood_type_conversion_whole_blood),
            "PLASMA" to resources.getString(R.string.blood_type_conversion_plasma),
            "PLATELETS" to resources.getString(R.string.blood_type_conversion_platelet)
        )
    }

    private fun getConvertedDonationType(donationType: String): String {
        return getConvertedBloodTypeMapping()[donationType] ?: ""
    }

    /**
     * Any type missing from the map falls back to the plasma duration. "PLATELETS" gets its own
     * value, but an unknown string such as "RED CELLS" gets plasma's.
     */
    private fun getAppointmentDurationForDonationType(donationType: String): Int {
        return mapOf(
            "WHOLE BLOOD" to resources.getInteger(R.integer.appointment_duration_whole_blood),
            "PLASMA" to resources.getInteger(R.integer.appointment_duration_plasma),
            "PLATELETS" to resources.getInteger(R.integer.appointment_duration_platelet)
        )[donationType] ?: resources.getInteger(R.integer.appointment_duration_plasma)
    }

}
