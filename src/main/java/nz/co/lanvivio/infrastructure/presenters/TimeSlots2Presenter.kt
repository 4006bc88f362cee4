/*
 * Presenter for a donation time-slot screen: it turns a list of time slots into an availability
 * grid for the view, and sends appointment reservations. convert builds hour labels from the first
 * slot and one column for each recognised donation type, each with a cell per five-minute step,
 * then hands the model to the view. reserve shows loading and runs the injected use case;
 * ReserveAppointmentSubscriber navigates on a result and hides loading on completion or error.
 * destroy unsubscribes that use case.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.Context
import android.content.res.Resources
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.NonEligibleAgeToDonateException
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityCell
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityColumn
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel
import nz.co.lanvivio.ui.views.TimeSlots2View
import rx.Subscriber
import java.text.SimpleDateFormat
import java.util.Calendar

class TimeSlots2Presenter : Presenter<TimeSlots2View>() {

    private companion object {
        /**
         * Only these types become columns; any other type in the input, PLATELETS included, is
         * dropped after sorting.
         */
        private val RECOGNISED_DONATION_TYPE_SET = setOf("WHOLE BLOOD", "PLASMA")

        /**
         * The pattern has no zone, so slot times are parsed in the device's default time zone.
         */
        private val TIME_SLOT_DATE_TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        private val RANGE_LABEL_FORMAT = SimpleDateFormat("h:mm a")
    }

    private val context: Context by lazy {
        // Resolved on first use and asserted non-null, so a missing context throws there.
        kodein.instance<ContextFactory>().context!!
    }

    private val resources: Resources by lazy {
        context.resources
    }

    private val reserveAppointmentUseCase: NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>
            by instance(tag = "ReserveAppointmentUseCase")

    /**
     * Loading stays visible until the subscriber's onCompleted or onError hides it.
     */
    fun reserve(arg: ReserveConfirmRequestModel) {
        view.showLoading()
        reserveAppointmentUseCase.execute(ReserveAppointmentSubscriber(), arg)
    }

    fun convert(timeSlots: List<TimeSlotViewModel>) {
        if (timeSlots.isEmpty()) {
            return
        }

        LOG_D("TimeSlots2Presenter", "convert | timeSlots.size: ${timeSlots.size}")

        // Determine range labels for the x-axis:
        // - Starting from time slot hour.
        // - Until the next hour.
        // - Steps of five minutes.

        val availabilityColumnList = mutableListOf<AvailabilityColumn>()

        // Labels take their hour only from the first slot, truncated to the start of that hour.
        val c = Calendar.getInstance().apply {
            time = TIME_SLOT_DATE_TIME_FORMAT.parse(timeSlots.first().dateTime)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // With a first slot at 09:40, this gives 9:00 AM, 9:05 AM through 9:55 AM and 10:00 AM;
        // minute 60 rolls into the next hour because Calendar is lenient by default.
        val rangeLabelList = (0..60 step 5).map { minuteRange ->
            c.set(Calendar.MINUTE, minuteRange)
            RANGE_LABEL_FORMAT.format(c.time)
        }

        LOG_D("TimeSlots2Presenter", "Generated rangeLabelList: $rangeLabelList")

        // Ordered set of recognised donation types - whole blood and plasma.

        val columnHeaderList = timeSlots
            .map { it.bloodType }
            .toSet()
            .sortedBy { getPriorityForBloodType(it) }
            .filter { RECOGNISED_DONATION_TYPE_SET.contains(it) }

        LOG_D("TimeSlots2Presenter", "Generated columnHeaderList: $columnHeaderList")

        // Each type gives one column of twelve items, one per step from minute 0 to 55, in header
        // order.
        columnHeaderList.forEach { bloodType ->

            val col = mutableListOf<AvailabilityItemType>()

            // 1. Filter the list of time slots to only get time slots for current blood type.
            val filteredTimeSlots = timeSlots.filter { it.bloodType == bloodType }

            // 2. Enumerate through each minute range.
            (0 until 60 step 5).forEach { minuteRange ->
                val timeSlot = filteredTimeSlots.firstOrNull {
                    // Only the minute is compared, not the hour, so a slot at 09:15 fills the 15
                    // cell; slots at minutes that aren't multiples of five never match a step.
                    Calendar.getInstance().apply {
                        time = TIME_SLOT_DATE_TIME_FORMAT.parse(it.dateTime)
                    }.get(Calendar.MINUTE) == minuteRange
                }

                // A matched slot with zero availability still counts as Available, but uses the
                // unavailable colour; its cell id is like "PLASMA-15".
                if (timeSlot != null) {
                    col.add(
                        AvailabilityItemType.Available(
                            listOf(
                                AvailabilityCell(
                                    "$bloodType-$minuteRange",
                                    timeSlot.available,
                                    R.color.white,
                                    if (timeSlot.available == 0)
                                        R.color.blood_donation_type_unavailable_color
                                    else
                                        getBackgroundColorForBloodType(bloodType),
                                    0
                                )
                            ),
                            data = timeSlot
                        )
                    )
                } else {
                    col.add(
                        AvailabilityItemType.Unavailable
                    )
                }
            }

            // Each word of the resource text is lowercased and then capitalised, so "WHOLE BLOOD"
            // would show as "Whole Blood".
            availabilityColumnList.add(
                AvailabilityColumn.Content(
                    header = getConvertedBloodType(bloodType)
                        .split(" ")
                        .joinToString(" ") { s -> s.toLowerCase().capitalize() },
                    itemTypeList = col
                )
            )
        }

        timeSlots.forEach {
            LOG_D(
                "TimeSlots2Presenter",
                "slot | dateTime: ${it.dateTime} | available: ${it.available} | bloodType: ${it.bloodType} | canDonate: ${it.canDonate}"
            )
        }

        // The view gets the raw type names alongside the grid, in the same order as the columns.
        view.setTimeSlots(
            AvailabilityModel.newInstance(
                rangeLabelList = rangeLabelList,
                columnList = availabilityColumnList
            ),
            columnHeaderList
        )
    }

    /**
     * The index in this list sets column order; an unlisted type gets 0, the same as WHOLE BLOOD.
     */
    private fun getPriorityForBloodType(bloodType: String): Int {
        val priority = listOf("WHOLE BLOOD", "PLASMA", "PLATELETS").indexOf(bloodType)
        return if (priority > -1) priority else 0
    }

    /**
     * Any type not in the map gives empty text.
     */
    private fun getConvertedBloodType(original: String): String {
        return mapOf(
            "WHOLE BLOOD" to resources.getString(R.string.blood_type_conversion_whole_blood),
            "PLASMA" to resources.getString(R.string.blood_type_conversion_plasma),
            "PLATELETS" to resources.getString(R.string.blood_type_conversion_platelet)
        )[original] ?: ""
    }

    /**
     * Types not in the map fall back to the whole-blood colour.
     */
    private fun getBackgroundColorForBloodType(original: String): Int {
        return mapOf(
            "WHOLE BLOOD" to R.color.blood_donation_type_whole_blood_color,
            "PLASMA" to R.color.blood_donation_type_plasma_color,
            "PLATELETS" to R.color.blood_donation_type_platelet_color
        )[original] ?: R.color.blood_donation_type_whole_blood_color
    }

    override fun destroy() {
        reserveAppointmentUseCase.unsubscribe()
    }

    private inner class ReserveAppointmentSubscriber : Subscriber<ReserveConfirmResponseModel>() {

        /**
         * A null result causes no navigation; loading is still hidden by onCompleted.
         */
        override fun onNext(reserveConfirmResponseModel: ReserveConfirmResponseModel?) {
            reserveConfirmResponseModel?.let {
                view.goToMakeBooking(ReserveConfirmResponseViewModel.mapFromLocal(it))
            }
        }

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable) {
            // This exception gets an age message; every other error gets a generic connection
            // message.
            if (e is NonEligibleAgeToDonateException) {
                view.showErrorMessage("You must be at least 16 years old and under 81 years to create a donor profile.")
                view.hideLoading()
                return
            }

            view.showErrorMessage("Error connecting to server. Please try again later.")
            view.hideLoading()
        }
    }
}
