/*
 * Handles the team intro screen's actions. Read-more opens a configured URL when the view reports
 * a connection and otherwise shows a dialog, while find-a-team navigates straight away.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.res.Resources

import nz.co.lanvivio.app.R
import nz.co.lanvivio.ui.views.TeamRedView

class TeamRedPresenter(private val resources: Resources) : Presenter<TeamRedView>() {

    fun onReadMoreClicked() {
        if (view.hasInternetConnection()) {
            view.navigateToUrl(resources.getString(R.string.url_team_red))
        } else {
            view.showInternetConnectionErrorDialog()
        }
    }

    fun onFindATeamClicked() {
        view.navigateToTeamRedSelection()
    }

    override fun destroy() {
    }

}
