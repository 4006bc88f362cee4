/*
 * Looks up the locations the user has marked as favourites and emits them as view models. The
 * query runs when the observable is subscribed, and it emits one list before completing.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

import rx.Observable

class GetFavouriteLocationsUseCase(executionThread: ExecutionThread) : UseCase<Void, List<LocationViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<List<LocationViewModel>> {
        return Observable.create {
            it.onNext(LocationViewModel.mapFromLocal(readLocationsFromLocal()))
            it.onCompleted()
        }
    }

    private fun readLocationsFromLocal(): List<LocationEntity> {
        // Collects the siteGUID of every favourite row into a set, so a site saved twice yields
        // one value. The location query is then filtered to those GUIDs through the condition
        // helper.
        val guidIds = Select()
                .from(FavouriteLocationEntity::class.java)
                .queryList().map { it.siteGUID }.toSet()
        return Select()
                .from(LocationEntity::class.java)
                .where(GetFavouriteLocationsUseCaseCondition.getCondition(guidIds))
                .queryList()
    }
}
