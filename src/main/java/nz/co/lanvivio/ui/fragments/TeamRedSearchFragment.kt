/*
 * Shows a searchable list of teams in which every keystroke in the toolbar search view is handed
 * to the presenter. Lists arrive through populateAdapter, whose flag picks between section and
 * search display. Team taps go to the host activity through the callback captured in onAttach, and
 * red-team taps go to the presenter. The current query lives in a field, is saved in the instance
 * state and is put back into the search view when the menu is built again.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_team_red_selection.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetTeamsUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.SearchTeamsUseCase
import nz.co.lanvivio.infrastructure.presenters.TeamRedSearchPresenter
import nz.co.lanvivio.ui.adapters.TeamRedListAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnTeamRedListener
import nz.co.lanvivio.ui.callbacks.TeamRedSearchCallback
import nz.co.lanvivio.ui.views.TeamRedSearchView

class TeamRedSearchFragment : BaseFragment(), TeamRedSearchView, OnTeamRedListener,
    SearchView.OnQueryTextListener {

    companion object {
        /**
         * Bundle key under which the last typed query survives fragment recreation.
         */
        private const val SAVED_QUERY_STATE = "saved-query-state"
    }

    private lateinit var callback: TeamRedSearchCallback
    /**
     * Last text seen by onQueryTextChange; null on a fresh start, restored in onCreate and written
     * back in onSaveInstanceState.
     */
    private var query: String? = null

    override val presenter: TeamRedSearchPresenter by lazy { kodein.instance<TeamRedSearchPresenter>() }

    /**
     * Each binding is a provider, so every lookup builds a new use case; the string tags tell the
     * two UseCase bindings apart.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
        bind<UseCase<Void, ArrayList<TeamViewModel>>>("GetTeamsUseCase") with
                provider {
                    GetTeamsUseCase(instance<ExecutionThread>())
                }
        bind<UseCase<String, ArrayList<TeamViewModel>>>("SearchTeamsUseCase") with
                provider {
                    SearchTeamsUseCase(instance<ExecutionThread>())
                }
    }

    private val teamRedListAdapter : TeamRedListAdapter by lazy {
        TeamRedListAdapter(this)
    }

    /**
     * Throwing here means the lateinit callback is always assigned before onTeamClicked can use
     * it.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity !is TeamRedSearchCallback) {
            throw IllegalStateException("Activity must implement TeamRedSearchCallback")
        }

        callback = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the bundle is null, so query stays null and no text is restored.
        query = savedInstanceState?.getString(SAVED_QUERY_STATE, null)
        // Without this the fragment's onCreateOptionsMenu is never called and no search view
        // appears.
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SAVED_QUERY_STATE, query)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_team_red_menu, menu)
        val searchViewItem = menu.findItem(R.id.action_search)

        // Set up the search view shortly after the menu has been inflated
        Handler().postDelayed(Runnable {
            // Copied into a local so the null and empty check below can smart-cast a mutable
            // field.
            val q = query

            val target = searchViewItem.actionView as SearchView

            // Keeps the field expanded and full width instead of showing a collapsed icon.
            target.setIconifiedByDefault(false)
            target.maxWidth = Integer.MAX_VALUE
            target.onActionViewExpanded()
            // Set before setQuery, so a restored query also reaches onQueryTextChange and reruns
            // the search.
            target.setOnQueryTextListener(this)


            if (q != null && !q.isEmpty())
                target.setQuery(q, false)

            val searchButton = target
                .findViewById<ImageView>(R.id.search_mag_icon)
            // Zero-size layout params hide the magnifier icon without removing it.
            searchButton.layoutParams = LinearLayout.LayoutParams(0, 0)

        }, 100)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar home arrow behaves like the back button.
        if (id == android.R.id.home) {
            activity!!.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.fragment_team_red_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Swipe-to-refresh is off; the layout serves only as the spinner driven by showLoading and
        // hideLoading.
        refresh_layout.isEnabled = false

        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = teamRedListAdapter
        list.setFastScrollEnabled(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view must be handed to the presenter before getTeams asks for data.
        presenter.initialize(this)
        presenter.getTeams()
    }

    override fun showLoading() {
        refresh_layout.isRefreshing = true
    }

    override fun hideLoading() {
        refresh_layout.isRefreshing = false
    }

    override fun populateAdapter(items: List<TeamViewModel>, isSearch: Boolean) {
        // An empty list shows the no-results text for both the full list and a search.
        no_results_text_view.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        if (isSearch) {
            teamRedListAdapter.setItems(items, TeamRedListAdapter.DisplayType.SEARCH)
        } else {
            teamRedListAdapter.setItems(items, TeamRedListAdapter.DisplayType.SECTION)
        }
    }

    override fun onTeamClicked(team: TeamViewModel) {
        callback.onTeamClicked(team)
    }

    override fun onTeamRedClicked(item: TeamViewModel) {
        presenter.onTeamRedClicked(item)
    }

    /**
     * Returning false leaves submit to SearchView's default, since searching already runs on each
     * change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    /**
     * Every change, including clearing to an empty string, goes to the presenter, and the text is
     * then stored for saving.
     */
    override fun onQueryTextChange(query: String): Boolean {
        presenter.performSearch(query)
        this.query = query
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
