/*
 * Presenter for the team search screen. getTeams loads the full team list once and keeps a copy in
 * teamList. Each non-empty query cancels the running search, shows loading and starts a new
 * search. An empty query cancels the search and shows the kept list again. In populateAdapter, the
 * boolean is false for the full list and true for search results. destroy unsubscribes both use
 * cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.TeamRedSearchView

import rx.Subscriber

class TeamRedSearchPresenter : Presenter<TeamRedSearchView>() {

    val getTeamsUseCase: UseCase<Void, ArrayList<TeamViewModel>> by injector.instance("GetTeamsUseCase")

    val searchTeamsUseCase: UseCase<String, ArrayList<TeamViewModel>> by injector.instance("SearchTeamsUseCase")

    /**
     * Holds the last full list from GetTeamsSubscriber and is shown again when the query is
     * cleared; it stays empty until getTeams has delivered.
     */
    private val teamList by lazy { ArrayList<TeamViewModel>() }

    override fun destroy() {
        getTeamsUseCase.unsubscribe()
        searchTeamsUseCase.unsubscribe()
    }

    fun getTeams() {
        getTeamsUseCase.execute(GetTeamsSubscriber())
    }

    fun performSearch(query: String) {
        if (query.isEmpty()) {
            // Cancelling here keeps a late search result from replacing the restored full list.
            searchTeamsUseCase.unsubscribe()
            view.hideLoading()
            view.populateAdapter(teamList, false)
            return
        }

        // Cancel any current search tasks.
        searchTeamsUseCase.unsubscribe()

        view.showLoading()

        searchTeamsUseCase.execute(SearchTeamsSubscriber(), query)
    }

    fun onTeamRedClicked(item: TeamViewModel) {
        view.onTeamClicked(item)
    }

    private inner class GetTeamsSubscriber : Subscriber<ArrayList<TeamViewModel>>() {
        override fun onCompleted() {

        }

        override fun onError(e: Throwable?) {

        }

        override fun onNext(teamList: ArrayList<TeamViewModel>?) {
            // The parameter hides the presenter's teamList field, so the field is reached through
            // this@TeamRedSearchPresenter below.
            if (teamList == null) {
                return
            }

            this@TeamRedSearchPresenter.teamList.clear()
            this@TeamRedSearchPresenter.teamList.addAll(teamList)

            // An empty result still clears the kept list but leaves the screen as it was.
            if (teamList.isNotEmpty()) {
                view.populateAdapter(teamList.toList(), false)
            }
        }
    }

    private inner class SearchTeamsSubscriber : Subscriber<ArrayList<TeamViewModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
        }

        override fun onNext(teamList: ArrayList<TeamViewModel>) {
            // Loading is hidden by onCompleted or onError, not here.
            view.populateAdapter(teamList, true)
        }
    }
}
