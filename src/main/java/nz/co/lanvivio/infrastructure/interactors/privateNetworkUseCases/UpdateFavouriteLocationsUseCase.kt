/*
 * Downloads the user's favourite locations and mirrors them in the local favourite location table,
 * stamping the fetch attempt time when it writes. It extends UseCase directly, so the map step
 * handles status codes itself, and the stream emits one null whichever branch runs.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import com.raizlabs.android.dbflow.sql.language.Delete
import java.util.ArrayList
import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.setLastFavouriteLocationFetchAttemptTimestamp
import rx.Observable

class UpdateFavouriteLocationsUseCase constructor(
    private val apiAdapter: PrivateAdapter,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread,
    private val clientSession: ClientSession
) :
    UseCase<Void?, Void?>(executionThread) {

    /**
     * 304 means unchanged, so the local table and fetch timestamp are left as they are. 401 is
     * handed to the session. Any other code rewrites both from the body, and one with no body fails
     * the stream.
     */
    override fun buildUseCaseObservable(nothing: Void?): Observable<Void?> {
        return apiAdapter.favouriteLocations()
            .map {
                when (it.code()) {
                    304 -> {
                    }
                    401 -> clientSession.onSessionExpired()
                    else -> {
                        updateLocal(it.body() ?: throw UnsupportedOperationException())
                    }
                }
                // The emitted value is discarded, so callers learn only whether the stream
                // completed or failed.
                null
            }
    }

    private fun updateLocal(data: ArrayList<LocationModel>) {
        // Deletes every row before saving one entity per location model, so the table holds just
        // the latest response; for example, four locations give four rows.
        setLastFavouriteLocationFetchAttemptTimestamp(sharedPref)
        Delete.table(FavouriteLocationEntity::class.java)
        data.forEach { FavouriteLocationEntity.mapFromNetwork(it).save() }
    }
}
