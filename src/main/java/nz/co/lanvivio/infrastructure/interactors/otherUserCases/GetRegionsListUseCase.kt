/*
 * Emits one location per region, sorted by region order, as a single list on subscription and then
 * completes. The user's stored donation type decides which locations count: platelets donors see
 * only regions holding a platelets location.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.content.SharedPreferences

import com.raizlabs.android.dbflow.sql.language.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getUserInfo

import rx.Observable

class GetRegionsListUseCase(private val sharedPref: SharedPreferences, executionThread: ExecutionThread) : UseCase<Void, ArrayList<LocationViewModel>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<ArrayList<LocationViewModel>> {
        return Observable.create {
            it.onNext(LocationViewModel.mapFromLocal(readLocationsFromLocal()))
            it.onCompleted()
        }
    }

    private fun readLocationsFromLocal(): List<LocationEntity> {
        // When no user info is stored, accountInfo is null, and Kotlin's nullable equals then
        // returns false, so the unfiltered branch runs.
        val accountInfo = getUserInfo(sharedPref)

        return if (accountInfo?.donorDonationTypeID.equals("PLATELETS"))
            // The PLATELETS match is exact and case-sensitive, while the LIKE keeps locations
            // whose bloodDonationType contains PLATELETS anywhere. Grouping by region collapses
            // each region to one row, and true sorts regions ascending by regionOrder.
            Select().from(LocationEntity::class.java)
                    .where(Condition.column(LocationEntity_Table.bloodDonationType.nameAlias).like("%PLATELETS%"))
                    .groupBy(LocationEntity_Table.region.nameAlias)
                    .orderBy(LocationEntity_Table.regionOrder.nameAlias, true)
                    .queryList()
        else
            Select().from(LocationEntity::class.java)
                    .groupBy(LocationEntity_Table.region.nameAlias)
                    .orderBy(LocationEntity_Table.regionOrder.nameAlias, true)
                    .queryList()
    }
}
