/*
 * Reserves an appointment through the private adapter and keeps the reservation time in shared
 * preferences. The stored time is removed when the request is built and written again in
 * mapAction, which receives the reservation response.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.removeAppointmentReservedAtMilliseconds
import nz.co.lanvivio.infrastructure.utils.setAppointmentReservedAtMilliseconds
import retrofit2.Response
import rx.Observable

class ReserveAppointmentUseCase(
    private val apiAdapter: PrivateAdapter, private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread, clientSession: ClientSession
) : NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>(
    executionThread,
    clientSession
) {

    override fun buildUseCaseObservable(model: ReserveConfirmRequestModel?): Observable<Response<ReserveConfirmResponseModel>> {
        if (model == null) {
            throw UnsupportedOperationException()
        }
        // Cleared before the request is issued, so no earlier reservation time remains while this
        // one is outstanding; only mapAction stores a new value.
        removeAppointmentReservedAtMilliseconds(sharedPref)
        return apiAdapter.reserve(model.queryMap)
    }

    override fun mapAction(arg: ReserveConfirmResponseModel) {
        // Store when the appointment was reserved.
        setAppointmentReservedAtMilliseconds(sharedPref, System.currentTimeMillis())
    }
}
