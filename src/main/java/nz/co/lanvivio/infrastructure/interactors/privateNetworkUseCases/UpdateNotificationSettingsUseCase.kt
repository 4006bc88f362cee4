/*
 * Fetches the user's notification settings as integer type codes and stores them in shared
 * preferences as strings.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.Context
import android.content.SharedPreferences
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.setNotificationTypes
import retrofit2.Response
import rx.Observable

class UpdateNotificationSettingsUseCase(
        private val context: Context,
        private val apiAdapter: PrivateAdapter,
        private val sharedPref: SharedPreferences,
        executionThread: ExecutionThread,
        clientSession: ClientSession

) : NetworkUseCase<Void, ArrayList<Int>>(executionThread, clientSession) {


    override fun buildUseCaseObservable(v: Void?): Observable<Response<ArrayList<Int>>> = apiAdapter.getNotificationsSettings()

    override fun mapAction(arg: ArrayList<Int>) {
        // Each Int becomes its decimal string, so [1, 4] is stored as "1" and "4".
        setNotificationTypes(sharedPref, arg.map { it.toString() })
    }

}
