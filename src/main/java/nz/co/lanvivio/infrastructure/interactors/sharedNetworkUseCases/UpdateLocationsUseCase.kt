/*
 * Synchronises the locally stored donation locations and their available dates with the server,
 * passing the last stored Last-Modified value to the request. The branch depends on whether user
 * info is stored: the private branch also hands a 401 to ClientSession, and both branches skip the
 * update on 304. updateLocal saves each location, deletes or saves each of its dates, removes
 * locations left without dates, and records the new timestamp. The observable then emits null.
 */
package nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases

import android.content.SharedPreferences
import com.raizlabs.android.dbflow.sql.language.Condition
import com.raizlabs.android.dbflow.sql.language.Delete
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity_Table
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.getLastUpdateLocationsTimestamp
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.setLastLocationFetchAttemptTimestamp
import nz.co.lanvivio.infrastructure.utils.setLastUpdateLocationsTimestamp
import rx.Observable

class UpdateLocationsUseCase(
    private val privateAdapter: PrivateAdapter,
    private val publicAdapter: PublicAdapter,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread,
    private val clientSession: ClientSession
) :
    UseCase<Void, Void>(executionThread) {
    override fun buildUseCaseObservable(arg: Void?): Observable<Void> {
        return if (getUserInfo(sharedPref) != null) {
            privateAdapter.getLocations(getLastUpdateLocationsTimestamp(sharedPref)).map {
                // The attempt time is written for every response before the status is checked, so
                // it advances even on a 401 or a 304.
                setLastLocationFetchAttemptTimestamp(sharedPref)
                // 401 is handed to the session. 304 means nothing changed since the last update
                if (it.code() == 401) {
                    clientSession.onSessionExpired()
                } else if (it.code() != 304) {
                    updateLocal(it.body() as ArrayList<LocationModel>, it.headers()["Last-Modified"])
                }
                null
            }
        } else {
            publicAdapter.getLocations(getLastUpdateLocationsTimestamp(sharedPref)).map {
                setLastLocationFetchAttemptTimestamp(sharedPref)
                if (it.code() != 304) {
                    // The public branch has no 401 case, so any status other than 304 goes on to
                    // updateLocal.
                    updateLocal(it.body() as ArrayList<LocationModel>, it.headers()["Last-Modified"])
                }
                null
            }
        }
    }

    private fun updateLocal(list: ArrayList<LocationModel>, timestamp: String?) {
        for (item in list) {
            // The location is saved before its dates, which are mapped with this entity passed in.
            val location = LocationEntity.mapFromNetwork(item)
            location.save()

            val localDates = AvailableDateEntity.mapFromNetwork(item.availableDates, location)
            if (!localDates.isEmpty()) {
                for (i in 0 until localDates.size) {
                    val date = localDates[i]
                    // A date flagged as deleted removes the stored row that matches both its
                    // driveGUID and its location's siteGUID. Any other date is saved.
                    if (date.isDeleted) {
                        val deleteCondition = Delete().from(AvailableDateEntity::class.java).where(
                            Condition.column(AvailableDateEntity_Table.driveGUID.nameAlias)
                                .eq(date.driveGUID)
                        )
                            .and(
                                Condition.column(AvailableDateEntity_Table.siteGUID.nameAlias)
                                    .eq(date.locationEntity.siteGUID)
                            )
                        deleteCondition.query()
                    } else {
                        date.save()
                    }
                }
            }

            // A location whose availableDateList is empty after its dates are processed is removed
            // rather than kept.
            if (location.availableDateList.isEmpty()) {
                location.delete()
            }
        }

        // Without a Last-Modified header the stored timestamp stays as it was, so the next call
        // sends the same value again.
        timestamp?.let {
            setLastUpdateLocationsTimestamp(sharedPref, it)
        }
    }
}
