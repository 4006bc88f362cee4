/*
 * Callbacks for showing the next appointment, which may be null, or returning to the appointment
 * list.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel

interface AppointmentDetailsView : LoadDataView {

    fun onNextAvailableAppointmentDetailsObtained(appointment: ReserveConfirmResponseModel?)
    fun goToAppointmentList()

}
