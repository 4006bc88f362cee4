/*
 * Profile screen contract: it updates the profile image and details, and controls a Team Red group
 * section that can be shown, hidden, enabled, disabled, put into a loading state or filled with a
 * team. It also navigates to Team Red or to a group's details and reports connectivity.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface MyProfileView : LoadDataView {

    fun showTeamRedGroupLoading()
    fun hideTeamRedGroupLoading()

    fun updateProfileImage(imageUrl: String)
    fun updateProfileDetails(user: UserInfoModel)

    fun showTeamRedGroup()
    fun hideTeamRedGroup()

    fun updateTeamRedGroup(team: TeamViewModel)
    fun navigateToTeamRed()

    fun disableTeamRedGroup()
    fun enableTeamRedGroup()

    /**
     * Returns a non-null user, unlike the nullable user property in the location view contracts.
     */
    fun getUser(): UserInfoModel

    fun requestServerErrorBanner()

    fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel)

    fun hasInternetConnection(): Boolean
}
