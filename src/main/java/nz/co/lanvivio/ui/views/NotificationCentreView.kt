/*
 * Notification centre contract: it fills the adapter with notification history, confirms
 * deletions, hands over an appointment that is ready and asks the drawer to refresh.
 */
package nz.co.lanvivio.ui.views

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel

interface NotificationCentreView : LoadDataView {

    fun populateAdapter(notifications: ArrayList<NotificationHistoryViewModel>)

    fun onNotificationsDeleted()

    fun appointmentReady(appointment: ReserveConfirmResponseModel)

    fun updateDrawerUi()
}
