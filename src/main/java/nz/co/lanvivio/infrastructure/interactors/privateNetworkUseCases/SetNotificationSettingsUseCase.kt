/*
 * Sends the chosen notification types, together with this install's instance id, to the server.
 * Once the response arrives, mapAction copies the same types into shared preferences.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.data.network.NotificationSettingsRequestModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.getInstanceId
import nz.co.lanvivio.infrastructure.utils.setNotificationTypes
import retrofit2.Response
import rx.Observable

class SetNotificationSettingsUseCase(private val apiAdapter: PrivateAdapter,
                                     private val sharedPref: SharedPreferences,
                                     executionThread: ExecutionThread, clientSession: ClientSession
) : NetworkUseCase<List<String>, Any>(executionThread, clientSession) {

    /**
     * Written by buildUseCaseObservable and read by mapAction, so mapAction must follow a build
     * call; reading it before any build throws because it is lateinit. A later build overwrites
     * it, so the types saved are those of the most recent call.
     */
    private lateinit var notificationTypes: List<String>

    override fun buildUseCaseObservable(notificationTypes: List<String>?): Observable<Response<Any>> {
        if (notificationTypes == null) {
            throw UnsupportedOperationException()
        }
        val instanceId = getInstanceId(sharedPref)
        this.notificationTypes = notificationTypes
        return apiAdapter.updateNotificationsSettings(NotificationSettingsRequestModel(notificationTypes, instanceId).queryMap)
    }

    override fun mapAction(arg: Any) {
        setNotificationTypes(sharedPref, notificationTypes)
    }
}
