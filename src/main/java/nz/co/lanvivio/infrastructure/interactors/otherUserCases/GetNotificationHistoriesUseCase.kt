/*
 * Reads every stored notification history row and emits the mapped view models as one list, then
 * completes. The database is queried only when the observable is subscribed.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetNotificationHistoriesUseCase(executionThread: ExecutionThread) : UseCase<Void, ArrayList<NotificationHistoryViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<ArrayList<NotificationHistoryViewModel>> {
        return Observable.create<ArrayList<NotificationHistoryViewModel>> {
            it.onNext(NotificationHistoryViewModel.mapFromLocal(readNotificationHistoriesFromLocal()))
            it.onCompleted()
        }
    }

    private fun readNotificationHistoriesFromLocal(): List<NotificationHistoryEntity> {
        // No ordering clause is applied, so the list arrives in whatever order the database
        // returns the rows. Callers needing a sort must apply it themselves.
        return Select()
                .from(NotificationHistoryEntity::class.java)
                .queryList()
    }
}
