package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

/**
 * Shares several members with TeamRedCallback, but there is no common parent, so changes must be
 * made in both places.
 */
interface TeamRedSelectionCallback {

    fun onLinkClicked(url: String)
    fun hasInternetConnection(): Boolean
    fun showInternetConnectionErrorDialog()
    fun requestServerErrorBanner()

    /**
     * Redirect user to teams search screen
     */
    fun navigateToTeamRedSearch()

    /**
     * Show team details
     * @param teamViewModel view model containing team details
     */
    fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel)

    /**
     * Show the TeamRed enquiry dialog
     */
    fun showTeamRedEnquiryDialog()
}
