/*
 * Lists the distinct cities of one region from the locally stored sites and emits them once as
 * location view models. The region arrives as the execute parameter. For platelet donors, the
 * stored user info narrows the sites to platelet locations before the cities are grouped. The base
 * UseCase runs the query on the subscribe scheduler and delivers the result on the observer
 * scheduler.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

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
 * Responsible for get Cities List
 */
class GetCitiesListUseCase(
        private val sharedPref: SharedPreferences,
        executionThread: ExecutionThread
): UseCase<String, ArrayList<LocationViewModel>>(executionThread){

    override fun buildUseCaseObservable(region: String?): Observable<ArrayList<LocationViewModel>> {
        return Observable.create<ArrayList<LocationViewModel>> { subscriber ->
            subscriber.onNext(LocationViewModel.mapFromLocal(readLocationsFromLocal(region)))
            subscriber.onCompleted()
        }
    }

    private fun readLocationsFromLocal(region: String?): List<LocationEntity> {

        val donorInfo = getUserInfo(sharedPref)
        val where: Where<LocationEntity> = Select()
                .from(LocationEntity::class.java)
                .where(Condition.column(LocationEntity_Table.region.nameAlias).eq(region))

        // Grouping by city leaves one row per city, so a region with five sites in two cities
        // yields two entries. Both branches sort by city ascending, and only a "PLATELETS" donor
        // gets the bloodDonationType LIKE filter added first.
        return if (donorInfo?.donorDonationTypeID == "PLATELETS") where.and(
                    Condition.column(LocationEntity_Table.bloodDonationType.nameAlias)
                            .like("%PLATELETS%")
            ).groupBy(LocationEntity_Table.city.nameAlias).orderBy(LocationEntity_Table.city.nameAlias, true)
                    .queryList() else
            where.groupBy(LocationEntity_Table.city.nameAlias)
                    .orderBy(LocationEntity_Table.city.nameAlias, true).queryList()
    }
}
