/*
 * Requests the appointment list, sending the current time as a formatted string. It replaces every
 * locally stored AppointmentDetailsEntity with the returned list, after recording in shared
 * preferences that a fetch attempt was made.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import com.raizlabs.android.dbflow.sql.language.Delete
import java.util.Calendar
import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.setLastAppointmentListFetchAttemptTimestamp
import retrofit2.Response
import rx.Observable

class UpdateMyAppointmentsUseCase(
        private val apiAdapter: PrivateAdapter,
        private val sharedPref: SharedPreferences,
        executionThread: ExecutionThread,
        clientSession: ClientSession
) : NetworkUseCase<Void, ArrayList<ReserveConfirmResponseModel>>(executionThread, clientSession) {
    /**
     * The time is taken when the observable is built, so the request carries the build time rather
     * than the subscribe time.
     */
    override fun buildUseCaseObservable(v: Void?): Observable<Response<ArrayList<ReserveConfirmResponseModel>>> = apiAdapter.appointmentList(convertDateToString("yyyy-MM-dd'T'HH:mm:ss", Calendar.getInstance().time))


    override fun mapAction(arg: ArrayList<ReserveConfirmResponseModel>) {
        // Done first, so the timestamp is set even if a later save throws.
        setLastAppointmentListFetchAttemptTimestamp(sharedPref)
        // Removes all rows, so appointments missing from the response vanish locally.
        Delete().from(AppointmentDetailsEntity::class.java).query()
        arg.forEach {
            // There is no try here, so a throwing save stops the loop and leaves the remaining
            // appointments unsaved.
            AppointmentDetailsEntity.mapFromNetwork(it).save()
        }
    }
}
