/*
 * Callback through which the host receives the team item that was clicked.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.TeamViewModel

interface OnTeamRedListener {
    fun onTeamRedClicked(team: TeamViewModel)
}
