/*
 * Settings contract that receives notification times as strings.
 */
package nz.co.lanvivio.ui.views

interface NotificationSettingsView : LoadDataView {

    fun onNotificationSettingsReceived(notificationTimes: List<String>)
}
