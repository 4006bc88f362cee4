/*
 * Searches stored teams by a substring of teamRedName and emits the matching rows once as view
 * models before completing.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity
import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity_Table
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class SearchTeamsUseCase(executionThread: ExecutionThread) : UseCase<String, ArrayList<TeamViewModel>>(executionThread) {
    override fun buildUseCaseObservable(query: String?): Observable<ArrayList<TeamViewModel>> {

        val searchObservable = Observable.create<ArrayList<TeamViewModel>> { e ->
            val where = Select().from(TeamEntity::class.java)
                    .where(TeamEntity_Table.teamRedName.like("%$query%"))

            val rs = TeamViewModel.mapFromLocal(where.queryList())

            e.onNext(rs)
            e.onCompleted()
        }

        return searchObservable
    }
}
