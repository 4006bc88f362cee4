/*
 * Reads every stored milestone and maps it to a view model. It emits them as one list ordered by
 * the position of each milestone identifier, then completes.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetMilestonesUseCase(executionThread: ExecutionThread) : UseCase<Void, List<MilestoneViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<List<MilestoneViewModel>> {
        return Observable.create {
            // The sort runs on the mapped view models, ascending by position, so positions 3, 1, 2
            // come out as 1, 2, 3. sortedWith is stable, so equal positions keep their query
            // order.
            it.onNext(
                    MilestoneViewModel
                            .mapFromLocal(readMilestonesFromLocal())
                            .sortedWith(Comparator { o1, o2 -> (o1.milestoneIdentifier.position).compareTo(o2.milestoneIdentifier.position) })
            )
            it.onCompleted()
        }
    }

    private fun readMilestonesFromLocal(): List<MilestoneEntity> {
        return Select().from(MilestoneEntity::class.java).queryList()
    }
}
