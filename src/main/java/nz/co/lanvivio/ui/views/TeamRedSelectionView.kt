/*
 * Team Red selection contract: it fills the adapter with groups and navigates to search, group
 * details or a URL. It shows an enquiry dialog, toggles search and reports connectivity with an
 * error dialog.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface TeamRedSelectionView : LoadDataView {

    fun requestServerErrorBanner()
    fun hasInternetConnection(): Boolean
    fun showInternetConnectionErrorDialog()

    fun populateAdapter(teamRedGroup: List<TeamViewModel>)
    fun navigateToTeamRedSearch()
    fun navigateToTeamRedGroupDetails(team: TeamViewModel)
    fun showTeamRedEnquiryDialog()
    fun navigateToUrl(url: String)
    fun disableSearch()
    fun enableSearch()
}
