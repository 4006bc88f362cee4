/*
 * Sends a code to the server for verification, expecting a LocationModel in reply. No local state
 * changes on success.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class VerifyUniqueCodeUseCase(
        private val apiAdapter: PrivateAdapter,
        private val sharedPref: SharedPreferences,
        executionThread: ExecutionThread,
        clientSession: ClientSession
) : NetworkUseCase<String, LocationModel>(executionThread, clientSession) {


    /**
     * A null code throws UnsupportedOperationException while the observable is being built, before
     * any request is sent.
     */
    override fun buildUseCaseObservable(code: String?): Observable<Response<LocationModel>> = apiAdapter.verifyUniqueCode(code ?: throw UnsupportedOperationException())

    /**
     * Left empty, so the returned location is not stored here.
     */
    override fun mapAction(arg: LocationModel) {
    }

}
