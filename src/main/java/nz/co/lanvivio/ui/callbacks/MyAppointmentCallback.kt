/*
 * Hooks for opening appointment details or booking, requesting a server error banner and querying
 * connectivity as a Boolean.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface MyAppointmentCallback {
    fun goToAppointmentDetails(response: ReserveConfirmResponseViewModel)
    fun goToBookAppointment()
    fun onShowServerErrorBannerRequested()
    fun onInternetConnectionCheckRequested(): Boolean
}
