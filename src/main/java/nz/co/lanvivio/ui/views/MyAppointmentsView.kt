/*
 * Appointments list contract: it fills the adapter, requests a server-error banner and answers
 * whether the device has an internet connection.
 */
package nz.co.lanvivio.ui.views

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface MyAppointmentsView : LoadDataView {

    fun populateAdapter(appointments: ArrayList<ReserveConfirmResponseViewModel>)

    fun requestServerErrorBanner()

    fun hasInternetConnection(): Boolean
}
