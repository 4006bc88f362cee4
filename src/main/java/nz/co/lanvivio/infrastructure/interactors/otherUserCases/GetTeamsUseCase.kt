/*
 * Exposes every stored team as a one-shot observable. Each subscription reads the whole team
 * table, maps the rows through TeamViewModel.mapFromLocal, emits the resulting list once and
 * completes. The input parameter is ignored.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetTeamsUseCase(executionThread: ExecutionThread) : UseCase<Void, ArrayList<TeamViewModel>>(executionThread) {
    override fun buildUseCaseObservable(p0: Void?): Observable<ArrayList<TeamViewModel>> {

        val searchVideoObservable = Observable.create<ArrayList<TeamViewModel>> { e ->
            val rs = TeamViewModel.mapFromLocal(readTeamsFromLocal())

            e.onNext(rs)
            e.onCompleted()
        }

        return searchVideoObservable
    }

    /**
     * The query has no filter, so the emitted list holds every team row in the database's default
     * order.
     */
    private fun readTeamsFromLocal(): List<TeamEntity> {
        return Select().from(TeamEntity::class.java).queryList()
    }
}
