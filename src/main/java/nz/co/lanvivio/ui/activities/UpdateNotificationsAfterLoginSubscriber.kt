package nz.co.lanvivio.ui.activities

import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import rx.Subscriber

/**
 * Reports true when the notification history arrives and false on error.
 */
internal class UpdateNotificationsAfterLoginSubscriber(private val onSuccess: (Boolean) -> Unit)
    : Subscriber<ArrayList<NotificationHistoryModel>>() {
    override fun onCompleted() {
    }

    override fun onError(e: Throwable) {
        onSuccess(false)
    }

    override fun onNext(histories: ArrayList<NotificationHistoryModel>) {
        onSuccess(true)
    }
}
