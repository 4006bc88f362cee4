/*
 * Requests the available donation date slots described by an AvailableDaysRequestModel, picking
 * the private or public adapter on each call. The request's queryMap is passed through unchanged,
 * and the slots are not written to the local database.
 */
package nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.AvailableDaysRequestModel
import nz.co.lanvivio.infrastructure.data.network.DateSlot
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import retrofit2.Response
import rx.Observable

class GetAvailableDatesUseCase(
    private val privateAdapter: PrivateAdapter,
    private val publicAdapter: PublicAdapter,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread, clientSession: ClientSession
) :
    NetworkUseCase<AvailableDaysRequestModel, ArrayList<DateSlot>>(executionThread, clientSession) {
    override fun buildUseCaseObservable(arg: AvailableDaysRequestModel?): Observable<Response<ArrayList<DateSlot>>> {
        // A null request throws UnsupportedOperationException while the observable is being built,
        // before any network call is made.
        arg?.let {
            // Logged-in users query the private API, everyone else the public one
            return if (getUserInfo(sharedPref) != null) {
                privateAdapter.getDateSlots(it.queryMap)
            } else {
                publicAdapter.getDateSlots(it.queryMap)
            }
        } ?: throw UnsupportedOperationException()
    }

    /**
     * Left empty, so a successful response writes nothing locally.
     */
    override fun mapAction(arg: ArrayList<DateSlot>) {

    }

}
