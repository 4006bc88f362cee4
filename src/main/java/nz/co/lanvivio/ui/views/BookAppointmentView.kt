/*
 * Booking screen contract: it receives the donor's location, which may be null, then either opens
 * details for a confirmed appointment or reports that confirmation failed.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface BookAppointmentView : LoadDataView {

    fun setDonorLocation(donorLocation: LocationViewModel?)

    fun goToAppointmentDetails(appointmentDetails: ReserveConfirmResponseViewModel)

    fun showCannotConfirmAppointmentError()
}
