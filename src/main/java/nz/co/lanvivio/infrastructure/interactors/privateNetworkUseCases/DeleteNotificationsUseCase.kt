/*
 * Passes an array of string-keyed maps to the delete-notifications endpoint and forwards the raw
 * response, with no follow-up side effect.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class DeleteNotificationsUseCase(
        private val apiAdapter: PrivateAdapter,
        executionThread: ExecutionThread,
        clientSession: ClientSession)
    : NetworkUseCase<Array<Map<String, String>>, Any>(executionThread, clientSession) {

    override fun buildUseCaseObservable(deleteNotificationModels: Array<Map<String, String>>?):
            Observable<Response<Any>> {
        // There is no null check here, unlike the other use cases in this package; a null array
        // goes to the adapter unchanged.
        return apiAdapter.deleteNotifications(deleteNotificationModels)
    }

    override fun mapAction(arg: Any) {
    }
}
