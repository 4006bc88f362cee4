/*
 * Cancels the appointment named by a guid string through the adapter. With the response, it clears
 * the stored locations and their last-update preference, matching the side effect of booking.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.CancelAppointmentResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.forceClearLocationsAndLastUpdateLocationsPreference
import retrofit2.Response
import rx.Observable

class CancelAppointmentUseCase(private val apiAdapter: PrivateAdapter,
                               private val sharedPref: SharedPreferences,
                               executionThread: ExecutionThread, clientSession: ClientSession)
    : NetworkUseCase<String, CancelAppointmentResponseModel>(executionThread, clientSession) {

    override fun buildUseCaseObservable(guid: String?):
            Observable<Response<CancelAppointmentResponseModel>> {
        // A null guid throws UnsupportedOperationException synchronously at build time instead of
        // returning an Observable that errors.
        guid?.let { appointmentGuid ->
            return apiAdapter.cancelAppointment(appointmentGuid)
        } ?: return throw UnsupportedOperationException()
    }

    override fun mapAction(arg: CancelAppointmentResponseModel) {
        // The response body is not read; only the shared preferences change.
        forceClearLocationsAndLastUpdateLocationsPreference(sharedPref)
    }
}
