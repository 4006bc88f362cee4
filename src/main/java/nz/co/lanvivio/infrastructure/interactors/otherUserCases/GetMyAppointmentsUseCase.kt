/*
 * Loads all saved appointment details, orders them by appointment time and emits them as
 * confirmation view models in one list, then completes.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.parseStringDate

import rx.Observable

class GetMyAppointmentsUseCase(executionThread: ExecutionThread) : UseCase<Void, ArrayList<ReserveConfirmResponseViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<ArrayList<ReserveConfirmResponseViewModel>> {
        return Observable.create<ArrayList<ReserveConfirmResponseViewModel>> {
            it.onNext(ReserveConfirmResponseViewModel.mapFromLocal(readAppointmentsDetailsFromLocal()))
            it.onCompleted()
        }
    }

    private fun readAppointmentsDetailsFromLocal(): List<AppointmentDetailsEntity> {
        // Sorting descending on the negated timestamp gives ascending time: times 100 and 200
        // become keys -100 and -200, and -100 sorts first, so the earliest appointment leads.
        // appointmentDateTime must match the yyyy-MM-dd'T'HH:mm:ss pattern given to
        // parseStringDate.
        return Select()
                .from(AppointmentDetailsEntity::class.java)
                .queryList()
                .sortedByDescending { description -> -(parseStringDate(dateFormat = "yyyy-MM-dd'T'HH:mm:ss", date = description.appointmentDateTime).time) }
    }
}
