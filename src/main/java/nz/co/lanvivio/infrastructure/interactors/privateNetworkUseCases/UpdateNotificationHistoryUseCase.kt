/*
 * Syncs notification history from the server into the NotificationHistoryEntity table and keeps
 * clientSession.unreadNotifications in step. On success, mapAction rewrites the table and counts
 * unread entries from the response. If the request fails, the count is rebuilt from whatever the
 * table already holds, and the original error is then passed on.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Select
import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

class UpdateNotificationHistoryUseCase(
        private val apiAdapter: PrivateAdapter,
        executionThread: ExecutionThread,
        clientSession: ClientSession
) : NetworkUseCase<Void, ArrayList<NotificationHistoryModel>>(executionThread, clientSession) {

    override fun buildUseCaseObservable(v: Void?): Observable<Response<ArrayList<NotificationHistoryModel>>> =
            apiAdapter.notificationHistories()
                    .onErrorResumeNext { e ->
                        // On failure, fall back to the unread count from the local cache, then pass the error on
                        Observable.create {
                            initUnreadNotificationsFromLocal()
                            it.onError(e)
                        }
                    }

    override fun mapAction(arg: ArrayList<NotificationHistoryModel>) {
        // Clears the table first, so it ends up holding only the entries in this response.
        Delete().from(NotificationHistoryEntity::class.java).query()
        arg.forEach {
            try {
                // An entry whose save throws is skipped, but it still counts toward the unread
                // total below.
                NotificationHistoryEntity.mapFromNetwork(it).save()
            } catch (ex: Exception) {
            }
        }
        // Only entries whose viewed equals false are counted. For example, viewed values true,
        // false, false give 2.
        clientSession.unreadNotifications = arg.count { it.viewed == false }
    }


    /**
     * Reads rows written by the last successful mapAction, so the count reflects that sync.
     */
    private fun initUnreadNotificationsFromLocal() {
        val notifications = Select().from(NotificationHistoryEntity::class.java).queryList()
        clientSession.unreadNotifications = notifications.count { it.viewed == false }
    }

}
