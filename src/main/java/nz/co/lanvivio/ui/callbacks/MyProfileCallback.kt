/*
 * Lets profile code open related screens and update the profile image from a file path. It also
 * requests an error banner, checks connectivity and reads the nullable user.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface MyProfileCallback {
    fun navigateToDonationHistory()
    fun navigateToDonorCard()
    fun navigateToTeamRed()
    fun navigateToEditProfile()
    fun navigateToMyNotes()
    fun navigateToMyDonationLocations()
    /**
     * Takes the image location as a String file path, not as a Uri or a Bitmap.
     */
    fun updateProfileImage(filePath: String)
    fun requestServerErrorBanner()
    val user: UserInfoModel?
    fun navigateToMilestoneBadges()
    fun navigateToProfileImageSelection()
    fun hasInternetConnection(): Boolean

    /**
     * Show team details
     * @param teamViewModel view model containing team details
     */
    fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel)
}
