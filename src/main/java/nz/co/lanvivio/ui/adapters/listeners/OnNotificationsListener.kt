/*
 * Callback that gives the host the clicked notification together with an Int position.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel

interface OnNotificationsListener {

    fun onNotificationClicked(notification: NotificationHistoryViewModel, position: Int)

}
