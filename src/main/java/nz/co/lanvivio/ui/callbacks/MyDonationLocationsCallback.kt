/*
 * Hooks for saved donation locations: error banner, removal prompt, login and booking.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface MyDonationLocationsCallback {
    fun onShowServerErrorBannerRequested()
    fun showRemoveLocationMessage(onConfirm: () -> Unit, onCancel: () -> Unit)
    /**
     * Unlike the login methods in LocationMapCallback, this takes only a success lambda, with no
     * error or skip callback.
     */
    fun goToLoginScreen(onLoginSuccess: (Boolean) -> Unit)
    fun postLogin(onLoginSuccess: (Boolean) -> Unit)
    val user: UserInfoModel?
    fun goToBookAppointmentScreen(location: LocationViewModel)
}
