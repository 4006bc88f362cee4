/*
 * Lets main screen code navigate between sections, show or hide a loading indicator and alerts,
 * rebind user info and read the nullable user. goToBooking takes a Boolean showMilestoneDetails
 * flag.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

interface MainCallback {
    fun navigateToTakeASelfie()
    fun navigateToTeamRed()
    fun goToBooking(showMilestoneDetails: Boolean)
    fun bindUserInfo()
    fun hideLoadingIndicator()
    fun showAlertMessage(title: String, message: String)
    val user: UserInfoModel?
    fun showLoadingIndicator()
    fun goToDonationHistory()
    fun goToDonorCard()
    fun goToHelp()
    fun onShowServerErrorBannerRequested()
    fun navigateToMyDonationLocations()
    fun navigateToMyNotes()
}
