/*
 * Lets the location map navigate, log in and request a server error banner. Each login method
 * takes two separate lambdas, and user is nullable.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface LocationMapCallback {
    fun goToDateAndTimeScreen(location: LocationViewModel)
    fun goToOurBloodCentres()
    fun goToMyAppointments()
    fun goToLogin(onLoginSuccess: ((Boolean) -> Unit), onLoginError: ((String) -> Unit))
    fun postLogin(onLoginSuccess: ((Boolean) -> Unit), onSkipLogin: ((String) -> Unit))
    fun onShowServerErrorBannerRequested()
    val user: UserInfoModel?
}
