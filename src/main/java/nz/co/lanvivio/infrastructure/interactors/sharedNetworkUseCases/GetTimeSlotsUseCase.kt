/*
 * Loads time slots for a request and turns them into WeekView events grouped by day.
 * buildUseCaseObservable picks the private or public adapter depending on whether user info is
 * stored, rejects any status other than 200, and maps the body into TimeSlotViewModel objects.
 * generateDayEvents buckets the slots by starting hour, then calls createEvent once per hour
 * bucket and groups those events under midnight of their day.
 */
package nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import com.alamkanak.weekview.WeekViewEvent
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.TimeSlotsRequest
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import rx.Observable
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class GetTimeSlotsUseCase(
    private val context: Context,
    private val privateAdapter: PrivateAdapter,
    private val publicAdapter: PublicAdapter,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread
) :
    UseCase<TimeSlotsRequest, HashMap<Date, ArrayList<WeekViewEvent>>>(executionThread) {
    override fun buildUseCaseObservable(arg: TimeSlotsRequest?): Observable<HashMap<Date, ArrayList<WeekViewEvent>>> {
        arg?.let {
            return if (getUserInfo(sharedPref) != null) {
                privateAdapter.getTimeSlots(it.queryMap).map {
                    // Throwing inside map turns any status other than 200, 304 included, into an
                    // error on the returned observable rather than an empty result.
                    if (it.code() != 200) throw RuntimeException()

                    val networkTimeSLots = it.body()
                    generateDayEvents(TimeSlotViewModel.mapFromNetwork(networkTimeSLots))
                }
            } else {
                publicAdapter.getTimeSlots(it.queryMap).map {
                    if (it.code() != 200) throw RuntimeException()

                    val networkTimeSLots = it.body()
                    generateDayEvents(TimeSlotViewModel.mapFromNetwork(networkTimeSLots))
                }
            }
        } ?: throw UnsupportedOperationException()
    }

    private fun generateDayEvents(
        inputList: ArrayList<TimeSlotViewModel>
    ): HashMap<Date, ArrayList<WeekViewEvent>> {
        // One Calendar instance is reused for both passes, and each use sets its time first, so
        // nothing carries over from one item to the next.
        val calendar: Calendar = Calendar.getInstance()
        val map: HashMap<Date, ArrayList<TimeSlotViewModel>> = HashMap()
        val result: HashMap<Date, ArrayList<WeekViewEvent>> = HashMap()

        // Group the slots by the hour they start in
        for (item in inputList) {
            val date = parseStringDate("yyyy-MM-dd'T'HH:mm:ss", item.dateTime)
            calendar.time = date
            // Minutes and seconds are dropped: a slot at 09:45:30 is keyed to 09:00:00 of the same
            // day, together with every other slot starting in that hour.
            val dateKey = GregorianCalendar(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), 0, 0
            ).time

            if (map.containsKey(dateKey)) {
                val list = map[dateKey]
                list?.add(item)
                map.put(dateKey, list as ArrayList<TimeSlotViewModel>)
            } else {
                val newList = ArrayList<TimeSlotViewModel>()
                newList.add(item)
                map.put(dateKey, newList)
            }
        }

        // Build one event per hour and group the events by day
        for (item in map.entries) {
            calendar.time = item.key
            // Despite its name, this key is midnight of the day, so the 09:00 and 14:00 buckets of
            // one day end up in the same list.
            val hourKey = GregorianCalendar(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0
            ).time

            // HashMap iteration has no fixed order, so the events inside one day's list are not
            // sorted by time.
            if (result.containsKey(hourKey)) {
                val list = result[hourKey]
                val event = createEvent(item.key, item.value)
                list?.add(event)
                result.put(hourKey, list as ArrayList<WeekViewEvent>)
            } else {
                val newList = ArrayList<WeekViewEvent>()
                newList.add(createEvent(item.key, item.value))
                result.put(hourKey, newList)
            }
        }

        return result
    }

    private fun createEvent(date: Date, list: ArrayList<TimeSlotViewModel>): WeekViewEvent {
        var startTime = Calendar.getInstance()
        startTime.time = date

        val endTime = Calendar.getInstance()
        endTime.time = date
        // Each event spans exactly one hour from the bucket start, for example 09:00 to 10:00,
        // however many slots it merges.
        endTime.add(Calendar.HOUR_OF_DAY, 1)
        var available = 0
        for (item in list) {
            // Slots with 2 and 3 available give the title "5 available".
            available += item.available
        }

        // The bucket start in milliseconds becomes the event id, which differs for each hour
        // bucket.
        val event = WeekViewEvent(
            date.time,
            "$available available",
            startTime,
            endTime
        )

        // Only the first slot's canDonate is checked. The list is never empty here, because every
        // bucket is created with one item.
        if (list[0].canDonate && available > 0) {
            event.setColor(
                ContextCompat.getColor(
                    context,
                    R.color.event_available_color
                )
            )
            event.setIsAvailable(true)
        } else {
            event.setColor(
                ContextCompat.getColor(
                    context,
                    R.color.lineColor2
                )
            )
            event.setIsAvailable(false)
        }

        // The merged TimeSlotViewModel objects are attached to the event through its objects list.
        event.objects.addAll(list)

        return event
    }
}
