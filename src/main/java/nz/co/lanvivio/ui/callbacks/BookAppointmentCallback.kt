/*
 * Lets a booking flow move between steps such as location, eligibility, date and time, login, my
 * appointments and appointment details. It also shows a confirmation error and reads the nullable
 * user and next-appointment data.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface BookAppointmentCallback {
    fun goToAppointmentDetails(response: ReserveConfirmResponseViewModel)
    fun onEditUniqueCodeRequested()
    fun goToSelectLocation(regionName: LocationViewModel?, cityId: String)
    fun goToCheckEligibility()
    fun goToSelectDateAndTime(location: LocationViewModel)
    /**
     * The caller passes one lambda taking a Boolean for success and one taking a String for
     * errors; the signature does not require either to be invoked.
     */
    fun goToLogin(onLoginSuccess: ((Boolean) -> Unit), onLoginError: ((String) -> Unit))
    fun postLogin(onLoginSuccess: ((Boolean) -> Unit), onSkipLogin: ((String) -> Unit))
    fun goToMyAppointments()
    fun showCannotConfirmAppointmentError()
    val user: UserInfoModel?
    val dataForNextAvailableAppointment: NextAvailableAppointmentDetailsViewModel?
}
