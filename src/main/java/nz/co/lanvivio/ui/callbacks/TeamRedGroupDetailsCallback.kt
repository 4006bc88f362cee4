/*
 * Lets group details code open links, report connectivity errors and request a server error
 * banner. It also handles taps on lives saved, joins or leaves a group and reads the nullable
 * user.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

interface TeamRedGroupDetailsCallback {

    fun onLinkClicked(url: String)
    fun hasInternetConnection(): Boolean
    fun showInternetConnectionErrorDialog()
    fun requestServerErrorBanner()
    fun onApproximateLivesSavedClicked()
    val user: UserInfoModel?
    fun onJoinGroupActionInvoked()
    fun onLeaveGroupActionInvoked()
}
