/*
 * Lets notification centre code open URLs, notification, appointment or milestone details, and
 * booking. It also toggles a delete-all button and refreshes the drawer UI.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel

interface NotificationCentreCallback {
    fun openUrl(url: String)
    fun setDeleteAllButton(show: Boolean)
    /**
     * Takes the network-layer ReserveConfirmResponseModel, not the view model the other callbacks
     * use, and it may be null.
     */
    fun openNotificationDetails(notification: NotificationHistoryViewModel, response: ReserveConfirmResponseModel?)
    fun openToAppointmentDetails(appointmentId: String, showPreviousAppointment: Boolean)
    fun openMilestoneDetails(milestoneIdentifier: MilestoneIdentifier)
    fun openBooking()
    fun openBookingForLocation(selectedLocation: LocationViewModel)
    fun updateDrawerUi()
}
