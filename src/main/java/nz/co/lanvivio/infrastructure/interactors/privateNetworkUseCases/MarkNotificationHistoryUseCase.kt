/*
 * Marks a notification history entry on the server by sending the single request model, wrapped in
 * a one-element array, through the private adapter. It first lowers the session's unread counter
 * on the device, and no value from the response is used afterwards.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import nz.co.lanvivio.infrastructure.data.network.UpdateNotificationRequestModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class MarkNotificationHistoryUseCase(
    private val apiAdapter: PrivateAdapter,
    executionThread: ExecutionThread,
    clientSession: ClientSession
) : NetworkUseCase<UpdateNotificationRequestModel, Any>(executionThread, clientSession) {

    override fun buildUseCaseObservable(model: UpdateNotificationRequestModel?): Observable<Response<Any>> {
        // A null model throws at build time, before the counter is touched or any request is made.
        if (model == null) {
            throw UnsupportedOperationException()
        }
        // Update unread notifications locally.
        if (clientSession.unreadNotifications > 0) {
            clientSession.unreadNotifications -= 1
        }
        return apiAdapter
            .updateNotificationHistory(arrayOf(model))
            .doOnError {

            }
    }

    override fun mapAction(arg: Any) {
    }
}
