/*
 * Loads donation sites from the local database for a condition supplied by the caller and emits
 * them once as a list of view models. The execute method in the UseCase base subscribes to this
 * Observable, so the query runs on the subscribe scheduler and the result arrives on the observer
 * scheduler. The stored user info decides whether only platelet sites are kept.
 */
package nz.co.lanvivio.infrastructure.interactors

import android.content.SharedPreferences

import com.raizlabs.android.dbflow.sql.language.Condition
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.Where

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getUserInfo

import rx.Observable

/**
 * Responsible for get Sites List
 */
class GetSitesListUseCase(
        private val sharedPref: SharedPreferences,
        executionThread: ExecutionThread
) : UseCase<Condition, ArrayList<LocationViewModel>>(executionThread) {

    override fun buildUseCaseObservable(
            parameter: Condition?): Observable<ArrayList<LocationViewModel>> {
        return Observable.create<ArrayList<LocationViewModel>> { subscriber ->
            subscriber.onNext(LocationViewModel.mapFromLocal(readLocationsFromLocal(parameter)))
            subscriber.onCompleted()
        }
    }

    private fun readLocationsFromLocal(condition: Condition?): List<LocationEntity> {

        val donorInfo = getUserInfo(sharedPref)
        val where: Where<LocationEntity> = Select()
                .from(LocationEntity::class.java)
                .where(condition)
        // A user whose donorDonationTypeID is "PLATELETS" sees only sites whose bloodDonationType
        // contains that text. Null user info or any other donation type gets every site that
        // matches the condition. Both branches sort by suburb ascending.
        return if (donorInfo?.donorDonationTypeID == "PLATELETS") where.and(
                Condition.column(LocationEntity_Table.bloodDonationType.nameAlias)
                        .like("%PLATELETS%")
        ).orderBy(LocationEntity_Table.suburb.nameAlias, true).queryList() else where.orderBy(
                LocationEntity_Table.suburb.nameAlias,
                true).queryList()
    }
}
