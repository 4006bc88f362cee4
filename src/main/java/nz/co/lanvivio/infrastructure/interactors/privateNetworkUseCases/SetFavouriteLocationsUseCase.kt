/*
 * Sends the user's full list of favourite site ids to the server and, when the server accepts it,
 * replaces the local favourite location table with those same ids. It extends UseCase rather than
 * NetworkUseCase, so the map step dispatches on the HTTP status code itself. The stream emits a
 * single null for every code it handles.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import com.raizlabs.android.dbflow.sql.language.Delete
import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity
import nz.co.lanvivio.infrastructure.data.network.SetFavouriteLocationsRequestModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.setLastFavouriteLocationFetchAttemptTimestamp
import rx.Observable

class SetFavouriteLocationsUseCase constructor(private val apiAdapter: PrivateAdapter,
                                               private val sharedPref: SharedPreferences,
                                               executionThread: ExecutionThread, private val clientSession: ClientSession) : UseCase<List<String>, Void?>(executionThread) {

    override fun buildUseCaseObservable(data: List<String>?): Observable<Void?> {
        if (data == null) {
            throw UnsupportedOperationException()
        }
        return apiAdapter.favouriteLocations(SetFavouriteLocationsRequestModel(data))
                .map {
                    // Example: 200 or 304 rewrites local data, 401 expires the session, 400 or 409
                    // passes the code and error body to the session, and 500 throws, which fails
                    // the stream.
                    when (it.code()) {
                        200, 304 -> {
                            updateLocal(data)
                        }
                        401 -> {
                            clientSession.onSessionExpired()
                        }
                        409, 400->{
                            clientSession.handleBadRequest(it.code(),it.errorBody())
                        }
                        else -> {
                            throw UnsupportedOperationException()
                        }
                    }
                    null
                }
    }

    /**
     * Stamps the fetch attempt time, empties the table, then saves one entity per id, so a list of
     * two ids leaves exactly two rows and an empty list leaves none.
     */
    private fun updateLocal(data: List<String>) {
        setLastFavouriteLocationFetchAttemptTimestamp(sharedPref)
        Delete.table(FavouriteLocationEntity::class.java)
        data.forEach { FavouriteLocationEntity.mapFromListOfSitedId(it).save() }
    }
}
