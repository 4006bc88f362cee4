/*
 * Looks up a single stored team by its donation group GUID and emits it as a nullable view model.
 * Each subscription emits exactly one value and then completes. The value is null when no id is
 * given or no row matches.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity_Table
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetTeamByIdUseCase(executionThread: ExecutionThread) : UseCase<String?, TeamViewModel?>(executionThread) {
    override fun buildUseCaseObservable(teamId: String?): Observable<TeamViewModel?> {

        val searchVideoObservable = Observable.create<TeamViewModel?> { e ->
            if(teamId != null) {
                // querySingle returns at most one row; if several rows share the GUID, only one is
                // mapped.
                val dbItem = Select().from(TeamEntity::class.java)
                        .where(TeamEntity_Table.donationGroupGUID.eq(teamId)).querySingle()
                if(dbItem != null){
                    e.onNext(TeamViewModel.mapFromLocal(dbItem))
                } else {
                    // A missing row is reported as a null item, not as an error, so subscribers
                    // must handle null in onNext.
                    e.onNext(null)
                }
            } else {
                // A null id skips the database entirely but still emits null before completing.
                e.onNext(null)
            }
            e.onCompleted()
        }

        return searchVideoObservable
    }
}
