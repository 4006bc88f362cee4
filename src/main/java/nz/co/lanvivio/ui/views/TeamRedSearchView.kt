/*
 * Team search contract: it fills the adapter with filtered teams and a flag for whether filtering
 * is done, and reacts to clicks.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface TeamRedSearchView: LoadDataView {
    fun populateAdapter(filteredTeamRedGroup: List<TeamViewModel>, isFilterDone: Boolean)

    fun onTeamClicked(team: TeamViewModel)
}
