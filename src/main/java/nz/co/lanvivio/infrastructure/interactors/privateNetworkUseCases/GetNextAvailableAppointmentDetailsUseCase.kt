/*
 * Finds and reserves the earliest open appointment at a donation site by chaining three requests.
 * It first asks for the site's date slots, then for the time slots of the first usable day, and
 * finally sends a reserve call for the first usable time. Each step runs only if the previous
 * reply has status code exactly 200. Any other status, or the lack of a usable slot, throws a bare
 * RuntimeException that ends the stream. The stored reservation timestamp is removed just before
 * reserving, and mapAction writes the current time after a reserved response.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.AvailableDaysRequestModel
import nz.co.lanvivio.infrastructure.data.network.DateSlot
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.TimeSlot
import nz.co.lanvivio.infrastructure.data.network.TimeSlotsRequest
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.datePlusDays
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.infrastructure.utils.removeAppointmentReservedAtMilliseconds
import nz.co.lanvivio.infrastructure.utils.setAppointmentReservedAtMilliseconds
import retrofit2.Response
import rx.Observable

class GetNextAvailableAppointmentDetailsUseCase(
        private val privateAdapter: PrivateAdapter,
        private val sharedPref: SharedPreferences,
        executionThread: ExecutionThread,
        clientSession: ClientSession
) : NetworkUseCase<ReserveConfirmResponseViewModel, ReserveConfirmResponseModel>(executionThread,
        clientSession) {

    override fun buildUseCaseObservable(model: ReserveConfirmResponseViewModel?):
            Observable<Response<ReserveConfirmResponseModel>> {
        model?.let { reserveConfirmModel ->
            val donationSiteID = reserveConfirmModel.donationSiteID
            val dateSlotsRequestModel =
                    AvailableDaysRequestModel(donationSiteID, null, null)
            return privateAdapter.getDateSlots(dateSlotsRequestModel.queryMap)
                    .flatMap { dateSlotsResponseModel ->
                        if (dateSlotsResponseModel.code() == 200) {
                            val dateSlots = dateSlotsResponseModel.body()
                            // The chosen slot is the earliest date that is both donatable and
                            // vacant. If there is none, the let block is skipped and a
                            // RuntimeException is thrown.
                            val availableDateSlot = getFirstAvailableDateSlot(dateSlots.sortedBy { it.date })
                            availableDateSlot?.let { dateSlot ->
                                val startDate = parseStringDate("yyyy-MM-dd'T'HH:mm:ss", dateSlot.date)
                                val endDate = datePlusDays(startDate, 1)
                                val timeSlotsRequestModel = TimeSlotsRequest(
                                        donationSiteID.toString(),
                                        convertDateToString("yyyy-MM-dd", startDate),
                                        convertDateToString("yyyy-MM-dd", endDate),
                                        null,
                                        null,
                                        true
                                )
                                return@flatMap privateAdapter.getTimeSlots(timeSlotsRequestModel.queryMap)
                                        .flatMap { availableTimeSlotsModel ->
                                            if (availableTimeSlotsModel.code() == 200) {
                                                // This is the earliest time slot that is donatable
                                                // and still has places left; if there is none, a
                                                // RuntimeException follows.
                                                val availableTimeSlot =
                                                        getFirstAvailableTimeSlot(availableTimeSlotsModel.body())
                                                availableTimeSlot?.let { timeSlot ->
                                                    val reserveConfirmRequestModel =
                                                            ReserveConfirmRequestModel(timeSlot.dateTime,
                                                                    donationSiteID,
                                                                    dateSlot.bloodType,
                                                                    null,
                                                                    null)
                                                    // The old reservation timestamp is removed before
                                                    // the reserve request is issued, so if that request
                                                    // fails, no timestamp is left stored.
                                                    removeAppointmentReservedAtMilliseconds(sharedPref)
                                                    return@flatMap privateAdapter.reserve(reserveConfirmRequestModel.queryMap)
                                                } ?: throw RuntimeException()
                                            } else {
                                                throw RuntimeException()
                                            }
                                        }
                            } ?: throw RuntimeException()
                        } else {
                            throw RuntimeException()
                        }
                    }
        } ?: return throw RuntimeException()
    }

    /**
     * Sorting by dateTime makes the first match the earliest time. For example, slots at 09:00
     * with 0 available and at 09:30 with 2 available and canDonate set give the 09:30 slot. An
     * empty list, or one with no match, gives null.
     */
    private fun getFirstAvailableTimeSlot(timeSlots: ArrayList<TimeSlot>): TimeSlot? {
        timeSlots.sortedBy { model -> model.dateTime }.forEach {
            if (it.canDonate && it.available > 0) {
                return it
            }
        }
        return null
    }

    /**
     * Returns the earliest slot that has both canDonate and isVacant set, or null when none does,
     * including for an empty list.
     */
    private fun getFirstAvailableDateSlot(dateSlots: List<DateSlot>): DateSlot? {
        for (dateSlot in dateSlots.sortedBy { it.date }) {
            if (dateSlot.canDonate && dateSlot.isVacant) {
                return dateSlot
            }
        }
        return null
    }

    override fun mapAction(arg: ReserveConfirmResponseModel) {
        // The current wall-clock time in milliseconds is saved as the moment of reservation,
        // replacing the value removed before the reserve call.
        val millis = System.currentTimeMillis()
        setAppointmentReservedAtMilliseconds(sharedPref, millis)
    }
}
