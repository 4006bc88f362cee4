/*
 * Loads every stored blood centre, ordered by its sortOrder column, and emits the mapped view
 * models as one list before completing. The query runs on subscription.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity
import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity_Table
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetOurBloodCentresUseCase(executionThread: ExecutionThread) : UseCase<Void, ArrayList<OurBloodCentreViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<ArrayList<OurBloodCentreViewModel>> {
        return Observable.create<ArrayList<OurBloodCentreViewModel>> {
            it.onNext(OurBloodCentreViewModel.mapFromLocal(readOurBloodCentresFromLocal()))
            it.onCompleted()
        }
    }

    private fun readOurBloodCentresFromLocal(): List<OurBloodCentreEntity> {
        // The true flag makes the order ascending, so centres with sortOrder 3, 1, 2 are read as
        // 1, 2, 3.
        return Select()
                .from(OurBloodCentreEntity::class.java)
                .orderBy(OurBloodCentreEntity_Table.sortOrder.nameAlias, true)
                .queryList()
    }
}
