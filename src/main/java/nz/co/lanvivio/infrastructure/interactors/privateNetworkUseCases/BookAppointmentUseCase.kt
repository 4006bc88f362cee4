/*
 * Confirms an appointment by sending the request model's query map to the confirm endpoint. With
 * the confirmed response, mapAction then clears the stored locations and the preference recording
 * their last update, through the shared utility.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.forceClearLocationsAndLastUpdateLocationsPreference
import retrofit2.Response
import rx.Observable

class BookAppointmentUseCase(private val apiAdapter: PrivateAdapter,
                             private val sharedPref: SharedPreferences,
                             executionThread: ExecutionThread, clientSession: ClientSession)
    : NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>(executionThread, clientSession) {

    override fun buildUseCaseObservable(model: ReserveConfirmRequestModel?):
            Observable<Response<ReserveConfirmResponseModel>> {
        // A null model can't form a request, so UnsupportedOperationException is thrown straight
        // away while the Observable is being built; the adapter is never called and no erroring
        // stream is returned.
        model?.let { reserveConfirmRequestModel ->
            return apiAdapter.confirm(reserveConfirmRequestModel.queryMap)
        } ?: return throw UnsupportedOperationException()
    }

    override fun mapAction(arg: ReserveConfirmResponseModel) {
        // The response content is ignored here; the only effect is the preference clearing, the
        // same one the cancel use case performs.
        forceClearLocationsAndLastUpdateLocationsPreference(sharedPref)
    }
}
