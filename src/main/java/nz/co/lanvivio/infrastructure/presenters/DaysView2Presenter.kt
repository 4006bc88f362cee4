/*
 * Loads blood-donation time slots for a range of days and turns them into a day-by-hour
 * availability grid for a DaysView2View. getTimeSlots builds a TimeSlotsRequest from the selected
 * date, releases the previous subscription, shows loading and runs the injected use case with a
 * GetTimeSlotsSubscriber that keeps the request and the edge. On each result the subscriber merges
 * the days into dateWeekViewEventMap, which outlives single requests, and trims it back toward 20
 * days. It then collects the donatable types and hands the view convert's grid plus the earliest
 * and latest cached day. destroy releases the use case's subscription.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.alamkanak.weekview.WeekViewEvent
import com.github.salomonbrys.kodein.instance
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.TimeSlotsRequest
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityCell
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityColumn
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel
import nz.co.lanvivio.ui.views.DaysView2View
import rx.Subscriber

class DaysView2Presenter : Presenter<DaysView2View>() {

    /**
     * Resolved by Kodein under the tag "GetTimeSlotsUseCase"; the one instance serves every
     * request, and both getTimeSlots and destroy call unsubscribe on it.
     */
    val getTimeSlotsUseCase: UseCase<TimeSlotsRequest, HashMap<Date, ArrayList<WeekViewEvent>>> by injector.instance("GetTimeSlotsUseCase")

    override fun destroy() {
        this.getTimeSlotsUseCase.unsubscribe()
    }

    /**
     * Keeps the request so onNext can rebuild the requested day range, and the edge so it knows
     * which end of the cached days to drop; being inner lets it reach the presenter's view and
     * cache.
     */
    inner class GetTimeSlotsSubscriber(private val request: TimeSlotsRequest, private val edge: AvailabilityEdge?) : Subscriber<HashMap<Date, ArrayList<WeekViewEvent>>>() {

        /**
         * Only hides loading and shows a fixed message; the cache and any grid already shown stay
         * as they were.
         */
        override fun onError(e: Throwable) {
            this@DaysView2Presenter.view.hideLoading()
            this@DaysView2Presenter.view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        override fun onCompleted() {
            LOG_D("DaysView2Presenter", "GetTimeSlotsSubscriber | onCompleted()")
            this@DaysView2Presenter.view.hideLoading()
        }

        /**
         * A null map is skipped entirely, leaving loading to be hidden by onCompleted.
         */
        override fun onNext(hashMap: HashMap<Date, ArrayList<WeekViewEvent>>?) {
            LOG_D("DaysView2Presenter", "GetTimeSlotsSubscriber | onNext()")

            hashMap?.let {
                // Read from the cache keys before this response is merged, so trimming can only
                // remove days held from earlier requests: newest first for a LEFT edge, oldest
                // first otherwise.
                val sortedDateList = when (edge) {
                    AvailabilityEdge.LEFT -> dateWeekViewEventMap.keys.toList().sortedByDescending { it.time }
                    else -> dateWeekViewEventMap.keys.toList().sortedBy { it.time }
                }

                // The request dates are parsed back from their yyyy-MM-dd strings and set to local
                // midnight; a null date leaves the current day.
                val requestStartCalendar = Calendar.getInstance()
                request.getStartDateTime()?.let {
                    requestStartCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(it)
                }
                requestStartCalendar.set(Calendar.HOUR_OF_DAY, 0)
                requestStartCalendar.set(Calendar.MINUTE, 0)
                requestStartCalendar.set(Calendar.SECOND, 0)
                requestStartCalendar.set(Calendar.MILLISECOND, 0)

                val requestEndCalendar = Calendar.getInstance()
                request.getEndDateTime()?.let {
                    requestEndCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(it)
                }
                requestEndCalendar.set(Calendar.HOUR_OF_DAY, 0)
                requestEndCalendar.set(Calendar.MINUTE, 0)
                requestEndCalendar.set(Calendar.SECOND, 0)
                requestEndCalendar.set(Calendar.MILLISECOND, 0)

                // Walks each day from the start up to but not including the end, so a start plus
                // 10 days gives 10 entries. A response key matches only when its millis equal that
                // local midnight exactly; days without a match get an empty list so every
                // requested day still gets a column.
                while (requestStartCalendar.get(Calendar.DAY_OF_YEAR) != requestEndCalendar.get(Calendar.DAY_OF_YEAR)) {
                    val matchingDate = it.keys.firstOrNull {
                        it.time == requestStartCalendar.timeInMillis
                    }
                    if (matchingDate != null) {
                        val weekViewEvents = it[matchingDate]
                        this@DaysView2Presenter.dateWeekViewEventMap[matchingDate] = weekViewEvents?.toList() ?: emptyList()
                    } else {
                        // Cloned because the calendar keeps advancing while the map key must stay
                        // fixed.
                        val clonedTime = requestStartCalendar.time.clone() as Date
                        this@DaysView2Presenter.dateWeekViewEventMap[clonedTime] = emptyList()
                    }
                    requestStartCalendar.add(Calendar.DATE, 1)
                }

                LOG_D("DaysView2Presenter", "BEFORE | dateWeekViewEventMap.size: ${this@DaysView2Presenter.dateWeekViewEventMap.size}")

                // Removes size mod 20 of the older days: 20 cached plus 7 new gives 27, remainder
                // 7, back to 20. The size check on sortedDateList covers a remainder larger than
                // the number of days cached before the merge.
                if (this@DaysView2Presenter.dateWeekViewEventMap.size > 20) {
                    val remainder: Int = this@DaysView2Presenter.dateWeekViewEventMap.size % 20

                    for (i in 0 until remainder) {
                        if (i < sortedDateList.size) {
                            val matchingDate = sortedDateList[i]
                            if (this@DaysView2Presenter.dateWeekViewEventMap.containsKey(matchingDate)) {
                                this@DaysView2Presenter.dateWeekViewEventMap.remove(matchingDate)
                            }
                        }
                    }
                }

                LOG_D("DaysView2Presenter", "AFTER | dateWeekViewEventMap.size: ${this@DaysView2Presenter.dateWeekViewEventMap.size}")

                // Built from this response alone, not the cache: a type is listed when any of its
                // slots can be donated and it is recognised, whatever its available count.
                val bloodTypeSet = HashSet<String>()
                it.entries.forEach {
                    val weekViewEventArray = it.value
                    for (eachWeekViewEvent in weekViewEventArray) {
                        // Unchecked cast; each event's objects are expected to be
                        // TimeSlotViewModel.
                        val objectList = eachWeekViewEvent.objects as List<TimeSlotViewModel>
                        objectList.forEach {
                            if (it.canDonate && RECOGNISED_DONATION_TYPE_SET.contains(it.bloodType)) {
                                bloodTypeSet.add(it.bloodType)
                            }
                        }
                    }
                }

                // The request range is parsed again because requestStartCalendar was advanced to
                // the end by the fill loop.
                val startCalendar = Calendar.getInstance()
                request.getStartDateTime()?.let {
                    startCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(it)
                }
                startCalendar.set(Calendar.HOUR_OF_DAY, 0)
                startCalendar.set(Calendar.MINUTE, 0)
                startCalendar.set(Calendar.SECOND, 0)
                startCalendar.set(Calendar.MILLISECOND, 0)

                val endCalendar = Calendar.getInstance()
                request.getEndDateTime()?.let {
                    endCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(it)
                }
                endCalendar.set(Calendar.HOUR_OF_DAY, 0)
                endCalendar.set(Calendar.MINUTE, 0)
                endCalendar.set(Calendar.SECOND, 0)
                endCalendar.set(Calendar.MILLISECOND, 0)

                // Earliest cached day at midnight, or null when the cache is empty.
                val weekMinDateCalendar = if (this@DaysView2Presenter.dateWeekViewEventMap.isNotEmpty()) {
                    Calendar.getInstance().apply {
                        val sortedDateList = this@DaysView2Presenter.dateWeekViewEventMap.keys.sortedBy { it.time }
                        this.time = sortedDateList.first().clone() as Date
                        this.set(Calendar.HOUR_OF_DAY, 0)
                        this.set(Calendar.MINUTE, 0)
                        this.set(Calendar.SECOND, 0)
                        this.set(Calendar.MILLISECOND, 0)
                    }
                } else {
                    null
                }

                // Latest cached day plus one, making it an exclusive end like the request end.
                val weekMaxDateCalendar = if (this@DaysView2Presenter.dateWeekViewEventMap.isNotEmpty()) {
                    Calendar.getInstance().apply {
                        val sortedDateList = this@DaysView2Presenter.dateWeekViewEventMap.keys.sortedByDescending { it.time }
                        this.time = sortedDateList.first().clone() as Date
                        this.set(Calendar.HOUR_OF_DAY, 0)
                        this.set(Calendar.MINUTE, 0)
                        this.set(Calendar.SECOND, 0)
                        this.set(Calendar.MILLISECOND, 0)
                        this.add(Calendar.DATE, 1)
                    }
                } else {
                    null
                }

                // The grid spans the union of the request range and the cache: the earlier of the
                // two starts and the later of the two exclusive ends.
                val weekMinDate = if (weekMinDateCalendar != null && weekMinDateCalendar.timeInMillis < startCalendar.timeInMillis) {
                    weekMinDateCalendar
                } else {
                    startCalendar
                }

                val weekMaxDate = if (weekMaxDateCalendar != null && weekMaxDateCalendar.timeInMillis > endCalendar.timeInMillis) {
                    weekMaxDateCalendar
                } else {
                    endCalendar
                }

                LOG_D("DaysView2Presenter", "bloodTypeSet: $bloodTypeSet")
                // The last two arguments are the earliest and latest cached days; first() needs a
                // non-empty cache, which the fill loop gives whenever the request covers at least
                // one day.
                this@DaysView2Presenter.view.setTimeSlots(convert(weekMinDate, weekMaxDate, this@DaysView2Presenter.dateWeekViewEventMap), bloodTypeSet.toList(), this@DaysView2Presenter.dateWeekViewEventMap.keys.sortedBy { it.time }.first().clone() as Date, this@DaysView2Presenter.dateWeekViewEventMap.keys.sortedBy { it.time }.last().clone() as Date
                )
            }
        }
    }

    fun getTimeSlots(selectedDate: Date, maxDaysVisible: Int, extraDays: Int, donationType: String?, location: String?, venue: String?, includeAll: Boolean = false, edge: AvailabilityEdge? = null) {
        // edge is passed through to the subscriber for trimming; includeAll goes into the request.
        LOG_D("DaysView2Presenter", "getTimeSlots | selectedDate: $selectedDate | maxDaysVisible: $maxDaysVisible")

        val startCalendar = Calendar.getInstance().apply {
            this.time = selectedDate
            this.set(Calendar.HOUR_OF_DAY, 0)
            this.set(Calendar.MINUTE, 0)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND, 0)
        }

        // Exclusive end for the fill loop: maxDaysVisible 7 with extraDays 3 asks for 10 days
        // starting at the selected day.
        val endCalendar = Calendar.getInstance().apply {
            this.time = startCalendar.time
            this.add(Calendar.DAY_OF_YEAR, maxDaysVisible + extraDays)
        }

        val request = TimeSlotsRequest(donationType, convertDateToString("yyyy-MM-dd", startCalendar.time), convertDateToString("yyyy-MM-dd", endCalendar.time), location, venue, includeAll)

        LOG_D("DaysView2Presenter", "getTimeSlots | request: $request")
        request.queryMap.forEach {
            LOG_D("DaysView2Presenter", "    key: ${it.key} | value: ${it.value}")
        }

        // Released before execute, as in destroy, so the earlier subscriber is let go before the
        // new one is attached.
        this.getTimeSlotsUseCase.unsubscribe()
        this.view.showLoading()
        this.getTimeSlotsUseCase.execute(GetTimeSlotsSubscriber(request, edge), request)
    }

    /**
     * Builds one column per day from weekMinDate up to the exclusive weekMaxDate, each with 14
     * hourly cells for hours 7 to 20, plus the row labels and the headers of the days just outside
     * the range.
     */
    private fun convert(weekMinDate: Calendar, weekMaxDate: Calendar, dateWeekViewEventMap: Map<Date, List<WeekViewEvent>>): AvailabilityModel {
        val columnContentList = mutableListOf<AvailabilityColumn>()


        LOG_D("DaysView2Presenter", "start: ${weekMinDate.time} | end: ${weekMaxDate.time}")

        val currentCalendar = Calendar.getInstance().apply {
            this.timeInMillis = weekMinDate.timeInMillis
            this.set(Calendar.HOUR_OF_DAY, 0)
            this.set(Calendar.MINUTE, 0)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND, 0)
        }

        val endCalendar = Calendar.getInstance().apply {
            this.timeInMillis = weekMaxDate.timeInMillis
            this.set(Calendar.HOUR_OF_DAY, 0)
            this.set(Calendar.MINUTE, 0)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND, 0)
        }

        // The day before the first column and the end day itself, which is the first day after the
        // last column.
        val prevDateCal = Calendar.getInstance().apply {
            this.time = currentCalendar.time.clone() as Date
            this.add(Calendar.DATE, -1)
        }

        val nextDateCal = Calendar.getInstance().apply {
            this.time = endCalendar.time.clone() as Date
        }

        val columnHeaderList = mutableListOf<String>()
        // Stops on matching day of year, giving headers up to but not including the end day.
        while (currentCalendar.get(Calendar.DAY_OF_YEAR) != endCalendar.get(Calendar.DAY_OF_YEAR)) {
            columnHeaderList += COLUMN_HEADER_FORMAT.format(currentCalendar.time)
            currentCalendar.add(Calendar.DATE, 1)
        }

        LOG_D("DaysView2Presenter", "Generated columnHeaderList: $columnHeaderList")

        for (columnHeader in columnHeaderList) {
            val columnList = mutableListOf<AvailabilityItemType>()
            // Days are matched by formatted header, ignoring the year, and only the first matching
            // key is used.
            val targetDateList = dateWeekViewEventMap.keys.filter { columnHeader == COLUMN_HEADER_FORMAT.format(it) }

            if (targetDateList.isNotEmpty()) {
                // The key came from keys, so the lookup is present; events are ordered by start
                // hour.
                val weekViewList = dateWeekViewEventMap[targetDateList.first()]!!.sortedBy { it.startTime[Calendar.HOUR_OF_DAY] }

                for (eachHour in 7..20) {

                    // Only an event starting in exactly this hour fills the cell; any later event
                    // in the same hour is not shown.
                    val weekViewEvent = weekViewList.firstOrNull { eachHour == it.startTime[Calendar.HOUR_OF_DAY] }
                    if (weekViewEvent != null) {
                        // Groups donatable, recognised slots by type; getOrPut creates the type's
                        // list even when no slot has places, so that type still gets a cell, with
                        // a total of 0.
                        val streamlinedMap = hashMapOf<String, ArrayList<TimeSlotViewModel>>()

                        for (eachTimeSlot in weekViewEvent.objects) {
                            if (eachTimeSlot is TimeSlotViewModel) {
                                if (eachTimeSlot.canDonate) {
                                    val donationTypeName = eachTimeSlot.bloodType

                                    if (RECOGNISED_DONATION_TYPE_SET.contains(donationTypeName)) {
                                        val weekViewItemAvailableTimeSlotList = streamlinedMap.getOrPut(donationTypeName, { arrayListOf() })
                                        if (eachTimeSlot.available > 0) {
                                            weekViewItemAvailableTimeSlotList.add(eachTimeSlot)
                                        }
                                    }
                                }
                            }
                        }

                        // Ordered whole blood, plasma, platelets; unknown names rank with whole
                        // blood.
                        val donationTypeNameList = streamlinedMap.keys.sortedBy { getPriorityForBloodType(it) }

                        val donationTypeBackgroundList = donationTypeNameList.mapIndexed { index, donationTypeName ->
                            val availableTimeSlotList = streamlinedMap[donationTypeName]
                            // Two slots with 3 and 2 places give 5; 0 selects the unavailable
                            // colour.
                            var totalTimes = availableTimeSlotList?.sumOf { it.available } ?: 0

                            val backgroundColorResource = if (totalTimes == 0) {
                                R.color.blood_donation_type_unavailable_color
                            } else {
                                getBackgroundColorForBloodType(donationTypeName)
                            }
                            // The id joins type, hour and position, e.g. "PLASMA-9-1" for plasma
                            // second in the 9 o'clock cell.
                            AvailabilityCell("$donationTypeName-$eachHour-$index", totalTimes, R.color.white, backgroundColorResource, index)
                        }

                        val weekViewObjectList = weekViewEvent.objects as ArrayList<TimeSlotViewModel>
                        // Unavailable only when no slot in the event can donate; otherwise the
                        // cell carries the type cells and every donatable slot, including
                        // unrecognised types.
                        if (weekViewObjectList.none { it.canDonate }) {
                            columnList += AvailabilityItemType.Unavailable
                        } else {
                            columnList += AvailabilityItemType.Available(
                                donationTypeBackgroundList,
                                weekViewObjectList.filter { it.canDonate }
                            )
                        }
                    } else {
                        columnList += AvailabilityItemType.Unavailable
                    }
                }
            } else {
                // Days with no cached entry still get 14 unavailable cells so columns stay aligned
                // with the rows.
                for (eachHour in 7..20) {
                    columnList += AvailabilityItemType.Unavailable
                }
            }

            columnContentList += AvailabilityColumn.Content(columnHeader, columnList)
        }

        // Only the hour is used for labels; the date part is today's.
        val rowCalendar = Calendar.getInstance().apply {
            this.set(Calendar.HOUR_OF_DAY, 0)
            this.set(Calendar.MINUTE, 0)
            this.set(Calendar.SECOND, 0)
            this.set(Calendar.MILLISECOND, 0)
        }

        val hourRangeList = mutableListOf<String>()
        // Hours 7 to 21 give 15 labels, "7 AM" through "9 PM", one more than the 14 rows so each
        // row has a start and end boundary.
        for (eachHour in 7..21) {
            rowCalendar.set(Calendar.HOUR_OF_DAY, eachHour)
            hourRangeList += RANGE_LABEL_FORMAT.format(rowCalendar.time)
        }

        return AvailabilityModel.newInstance(hourRangeList, columnContentList, COLUMN_HEADER_FORMAT.format(prevDateCal.time), COLUMN_HEADER_FORMAT.format(nextDateCal.time))
    }

    private fun getPriorityForBloodType(donationTypeName: String): Int {
        // Returns the position in the list, e.g. "PLATELETS" gives 2; an unknown name gives 0 and
        // ties with whole blood.
        val index = listOf("WHOLE BLOOD", "PLASMA", "PLATELETS").indexOf(donationTypeName)
        return if (index > -1) {
            index
        } else {
            0
        }
    }

    private fun getBackgroundColorForBloodType(donationTypeName: String): Int {
        val backgroundColorArray = mapOf(
            "WHOLE BLOOD" to R.color.blood_donation_type_whole_blood_color,
            "PLASMA" to R.color.blood_donation_type_plasma_color,
            "PLATELETS" to R.color.blood_donation_type_platelet_color
        )
        // Unknown names fall back to the whole blood colour.
        return backgroundColorArray[donationTypeName] ?: R.color.blood_donation_type_whole_blood_color
    }

    /**
     * Day-to-events cache keyed by local-midnight Dates, shared by every response so days from
     * successive requests accumulate until trimmed in onNext.
     */
    private val dateWeekViewEventMap by lazy {
        hashMapOf<Date, List<WeekViewEvent>>()
    }

    private companion object {
        /**
         * Locale.US keeps weekday names and AM/PM markers in English whatever the device locale.
         */
        private val COLUMN_HEADER_FORMAT = SimpleDateFormat("EEE dd/MM", Locale.US)
        private val RANGE_LABEL_FORMAT = SimpleDateFormat("h a", Locale.US)
        /**
         * Only these types are added to bloodTypeSet or given cells in the grid.
         */
        private val RECOGNISED_DONATION_TYPE_SET = setOf("WHOLE BLOOD", "PLASMA")
    }

}
