/*
 * Runs a free-text search over stored locations. Each subscription reads the user info from the
 * shared preferences and builds a query for the donation type, maps the rows through
 * LocationViewModel.mapFromLocal, emits the list once and completes. The query text is wrapped in
 * wildcards and matched against address1, siteName, address2, region, city and suburb.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.content.SharedPreferences

import com.raizlabs.android.dbflow.sql.language.Condition
import com.raizlabs.android.dbflow.sql.language.ConditionGroup
import com.raizlabs.android.dbflow.sql.language.Select

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getUserInfo

import rx.Observable

class SearchLocationsUseCase(private val sharedPref: SharedPreferences, executionThread: ExecutionThread) : UseCase<String, ArrayList<LocationViewModel>>(executionThread) {
    override fun buildUseCaseObservable(query: String?): Observable<ArrayList<LocationViewModel>> {

        val searchObservable = Observable.create<ArrayList<LocationViewModel>> { e ->
            val userInfo = getUserInfo(sharedPref)
            val select = Select().from(LocationEntity::class.java)

            if(userInfo?.donorDonationTypeID == "PLATELETS") {
                // The clause group puts brackets around the six OR terms, so the platelets filter
                // applies to every match. With query "Park", a row passes only if its type
                // contains PLATELETS and at least one of the six columns contains Park.
                val where = select.where(Condition.column(LocationEntity_Table.bloodDonationType.nameAlias).like("%PLATELETS%"))
                        .and(ConditionGroup.clause()
                                .or(LocationEntity_Table.address1.like("%$query%"))
                                .or(LocationEntity_Table.siteName.like("%$query%"))
                                .or(LocationEntity_Table.address2.like("%$query%"))
                                .or(LocationEntity_Table.region.like("%$query%"))
                                .or(LocationEntity_Table.city.like("%$query%"))
                                .or(LocationEntity_Table.suburb.like("%$query%"))
                        )
                val rs = LocationViewModel.mapFromLocal(where.queryList())
                e.onNext(rs)
            } else {
                // There is no type filter here, so the six LIKE terms are joined as a flat OR. A
                // row matches if any column contains the text.
                val where = select.where(LocationEntity_Table.address1.like("%$query%"))
                        .or(LocationEntity_Table.siteName.like("%$query%"))
                        .or(LocationEntity_Table.address2.like("%$query%"))
                        .or(LocationEntity_Table.region.like("%$query%"))
                        .or(LocationEntity_Table.city.like("%$query%"))
                        .or(LocationEntity_Table.suburb.like("%$query%"))
                val rs = LocationViewModel.mapFromLocal(where.queryList())
                e.onNext(rs)
            }

            // Both branches emit exactly one list before this completion. A null query is
            // formatted by the string template as the text null inside the pattern.
            e.onCompleted()
        }

        return searchObservable
    }
}
