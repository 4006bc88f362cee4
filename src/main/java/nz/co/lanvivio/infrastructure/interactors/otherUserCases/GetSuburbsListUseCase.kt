/*
 * Lists the stored locations for one city, one entry per suburb, ordered by suburb name and
 * filtered by the signed-in user's donation type. Each subscription reads the user info from the
 * shared preferences, builds the query, maps the rows through LocationViewModel.mapFromLocal,
 * emits them once and completes. The city comes in as the use case parameter.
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

class GetSuburbsListUseCase(private val sharedPref: SharedPreferences, executionThread: ExecutionThread) : UseCase<String, ArrayList<LocationViewModel>>(executionThread) {
    override fun buildUseCaseObservable(city: String?): Observable<ArrayList<LocationViewModel>> {

        val searchObservable = Observable.create<ArrayList<LocationViewModel>> { e ->
            val rs = LocationViewModel.mapFromLocal(readLocationsFromLocal(city))

            e.onNext(rs)
            e.onCompleted()
        }

        return searchObservable
    }

    private fun readLocationsFromLocal(city: String?): List<LocationEntity> {
        // The user info is read again on each subscription, so a change in preferences affects the
        // next query.
        val userInfo = getUserInfo(sharedPref)
        // City is an exact equality match. The grouping and ordering steps below are added to this
        // same builder.
        val where = Select().from(LocationEntity::class.java)
                                .where(Condition.column(LocationEntity_Table.city.nameAlias).eq(city))

        // The safe call means missing user info falls through to the unfiltered branch.
        if(userInfo?.donorDonationTypeID == "PLATELETS") {
            // The LIKE with wildcards on both sides keeps any location whose type contains
            // PLATELETS anywhere, for example a combined type list. Grouping by suburb collapses
            // several sites in one suburb into a single row, and true makes the ordering
            // ascending.
            return where.and(Condition.column(LocationEntity_Table.bloodDonationType.nameAlias).like("%PLATELETS%"))
                    .groupBy(LocationEntity_Table.suburb.nameAlias)
                    .orderBy(LocationEntity_Table.suburb.nameAlias, true)
                    .queryList()
        } else {
            // For other donors no type filter is applied, but the grouping and ordering are the
            // same as in the platelets branch.
            return where.groupBy(LocationEntity_Table.suburb.nameAlias)
                    .orderBy(LocationEntity_Table.suburb.nameAlias, true)
                    .queryList()
        }
    }
}
