/*
 * Callback through which the host receives the appointment item that was clicked.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface OnMyAppointmentsListener {

    fun onMyAppointmentClicked(appointment: ReserveConfirmResponseViewModel)
}
