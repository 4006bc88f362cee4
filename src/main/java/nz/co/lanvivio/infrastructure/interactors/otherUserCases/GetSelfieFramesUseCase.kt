/*
 * Exposes every stored selfie frame row as a one-shot observable of view models. Each subscription
 * reads the whole frame table, maps the rows through mapFromLocal, emits the mapped list once and
 * then completes. The input parameter is never read, so callers can pass null.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity
import nz.co.lanvivio.infrastructure.data.view.SelfieFrameResponseViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetSelfieFramesUseCase(executionThread: ExecutionThread) : UseCase<Void, List<SelfieFrameResponseViewModel>>(executionThread) {
    override fun buildUseCaseObservable(p0: Void?): Observable<List<SelfieFrameResponseViewModel>> {

        // The lambda runs once for each subscriber, so every subscription queries the table again.
        // An empty table gives whatever mapFromLocal returns for an empty list.
        val searchVideoObservable = Observable.create<List<SelfieFrameResponseViewModel>> { e ->
            val rs = SelfieFrameResponseViewModel.mapFromLocal(readSelfieFramesFromLocal())

            e.onNext(rs)
            e.onCompleted()
        }

        return searchVideoObservable
    }

    /**
     * The query has no filter or ordering, so rows come back in the database's default order.
     */
    private fun readSelfieFramesFromLocal(): List<SelfieFrameEntity> {
        return Select().from(SelfieFrameEntity::class.java).queryList()
    }
}
