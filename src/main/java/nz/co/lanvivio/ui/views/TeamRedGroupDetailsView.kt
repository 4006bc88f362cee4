/*
 * Team Red group details contract: it shows the user's contributions and team details. Join and
 * leave buttons, the privacy policy, main content, header and call-to-action loading each have
 * paired show/hide or enable/disable calls. It also navigates to the profile or to a URL, reports
 * connectivity and shows dialogs for connection errors and total lives saved.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface TeamRedGroupDetailsView : LoadDataView {

    fun updateMyContributions(user: UserInfoModel)
    /**
     * Besides the team, it receives a string for the Team Red click action to display.
     */
    fun updateTeamDetails(team: TeamViewModel, onTeamRedClick: String)
    fun navigateToMyProfile(profileFragmentInitialised: Boolean)
    fun navigateToUrl(url: String)
    fun hasInternetConnection(): Boolean
    fun showInternetConnectionErrorDialog()

    fun showTotalLivesSavedDialog()

    fun showMyContributions()
    fun hideMyContributions()

    fun showLeaveButton()
    fun hideLeaveButton()
    fun enableLeaveButton()
    fun disableLeaveButton()

    fun showJoinButton()
    fun hideJoinButton()
    fun enableJoinButton()
    fun disableJoinButton()

    fun showPrivacyPolicy()
    fun hidePrivacyPolicy()

    fun hideMainContent()
    fun showMainContent()

    fun showCtaLoading()
    fun hideCtaLoading()

    fun hideGroupDetailsHeader()
    fun showGroupDetailsHeader()

    fun requestServerErrorBanner()

    /**
     * Returns a non-null user for the presenter to read.
     */
    fun getUser(): UserInfoModel
}
