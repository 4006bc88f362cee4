/*
 * Fetches an appointment by id and keeps only the first element of the list the endpoint returns.
 * mapAction then replaces the locally stored appointment details with that single entry.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import com.raizlabs.android.dbflow.sql.language.Delete
import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class GetAppointmentByIdUseCase(private val apiAdapter: PrivateAdapter,
                                executionThread: ExecutionThread, clientSession: ClientSession)
    : NetworkUseCase<String, ReserveConfirmResponseModel>(executionThread, clientSession) {

    override fun buildUseCaseObservable(appointmentId: String?):
            Observable<Response<ReserveConfirmResponseModel>> {
        return apiAdapter.getAppointmentById(appointmentId)
            .map {
                // Both failure cases end up in the else branch: a failed reply, and a successful
                // reply with an empty list. In the empty-list case errorBody() is null, so the
                // exception message is null.
                if (it.isSuccessful && it.body().isNotEmpty()) {
                    it.body().first()
                } else {
                    throw IllegalStateException(it.errorBody()?.string())
                }
            }.map { Response.success(it) }
    }

    override fun mapAction(arg: ReserveConfirmResponseModel) {
        // All existing rows are deleted first, so the appointment just fetched is the only one
        // saved afterwards.
        Delete().from(AppointmentDetailsEntity::class.java).query()
        AppointmentDetailsEntity.mapFromNetwork(arg).save()
    }
}
