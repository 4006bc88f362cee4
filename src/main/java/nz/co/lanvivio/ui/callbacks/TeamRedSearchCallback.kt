/*
 * Single click hook passing the chosen team view model.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface TeamRedSearchCallback {
    fun onTeamClicked(team: TeamViewModel)
}
