/*
 * Lets appointment details code hand back a request to book a similar appointment or to
 * reschedule, report a cancellation, share, and read the nullable user.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface AppointmentDetailsCallback {
    fun requestBookSimilarAppointment(dataForSimilarAppointment: NextAvailableAppointmentDetailsViewModel)
    fun rescheduleAppointment(response: ReserveConfirmResponseViewModel)
    val user: UserInfoModel?
    fun onAppointmentCanceled()
    fun shareToSocial()
}
