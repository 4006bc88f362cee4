/*
 * Shows a list of teams in a list whose refresh indicator marks loading, and passes user actions
 * to a presenter obtained through Kodein, which drives the view back through the
 * TeamRedSelectionView methods. The host activity must implement TeamRedSelectionCallback, and
 * connectivity checks, error banners, dialogs and navigation are delegated to it. Order matters:
 * the callback is set in onAttach, the list is wired in onViewCreated, and only then, in
 * onActivityCreated, is the presenter given this view and asked for teams. The search item's
 * visibility is a flag the presenter flips and the menu reads on each invalidation.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_team_red_selection.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetTeamsUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateTeamsUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.presenters.TeamRedSelectionPresenter
import nz.co.lanvivio.ui.adapters.TeamRedListAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnTeamRedListener
import nz.co.lanvivio.ui.callbacks.TeamRedSelectionCallback
import nz.co.lanvivio.ui.views.TeamRedSelectionView
import android.content.SharedPreferences

class TeamRedSelectionFragment : BaseFragment(), TeamRedSelectionView, OnTeamRedListener {

    /**
     * Read in onPrepareOptionsMenu; starts false, so the search item stays hidden until the
     * presenter calls enableSearch.
     */
    private var isSearchVisible: Boolean = false
    private lateinit var callback: TeamRedSelectionCallback

    /**
     * Built once on first use in onViewCreated, with this fragment as its click listener.
     */
    private val teamRedListAdapter : TeamRedListAdapter by lazy { TeamRedListAdapter(this) }

    /**
     * Tags name each use case binding; provider builds a fresh instance on every lookup instead of
     * sharing one.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
        bind<UseCase<Void, Void>>(tag = "UpdateTeamsUseCase") with
                provider { UpdateTeamsUseCase(instance<PublicAdapter>(), instance<SharedPreferences>(), instance<ExecutionThread>()) }

        bind<UseCase<Void, ArrayList<TeamViewModel>>>(tag = "GetTeamsUseCase") with
                provider { GetTeamsUseCase(instance<ExecutionThread>()) }
    }

    /**
     * Resolved from kodein on first access and then reused for the fragment's lifetime.
     */
    override val presenter: TeamRedSelectionPresenter by lazy { kodein.instance<TeamRedSelectionPresenter>() }

    /**
     * *****************
     * Lifecycle Methods
     * *****************
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Fails at attach time, so later uses of the lateinit callback cannot hit an uninitialized
        // property.
        if (activity !is TeamRedSelectionCallback) throw IllegalStateException("Activity must implement TeamRedSelectionCallback")
        this.callback = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.team_red_selection_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Runs again after each invalidateOptionsMenu, so the item follows isSearchVisible.
        menu?.findItem(R.id.action_team_red_search)?.isVisible = isSearchVisible
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The presenter decides what each item id means; the returned result still comes from
        // super, not from the presenter.
        item?.let { presenter.onOptionsSelected(it.itemId) }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_team_red_selection, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The swipe gesture is off, so the indicator only moves through showLoading and
        // hideLoading.
        refresh_layout.isEnabled = false
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = teamRedListAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter must hold this view before getTeams, so its results can reach
        // populateAdapter.
        presenter.initialize(this)
        presenter.getTeams()
    }

    /**
     * ***************
     * BaseFragmentImp
     * ***************
     */

    override fun showLoading() {
        refresh_layout.isRefreshing = true
    }

    override fun hideLoading() {
        refresh_layout.isRefreshing = false
    }

    override fun hasInternetConnection(): Boolean = callback.hasInternetConnection()

    override fun requestServerErrorBanner() {
        callback.requestServerErrorBanner()
    }

    override fun showInternetConnectionErrorDialog() {
        callback.showInternetConnectionErrorDialog()
    }

    /**
     * *******************************
     * TeamRedSelectionFragmentMVPView
     * *******************************
     */

    override fun showTeamRedEnquiryDialog() = callback.showTeamRedEnquiryDialog()

    override fun populateAdapter(items: List<TeamViewModel>) {
        teamRedListAdapter.setItems(items)
    }

    override fun enableSearch() {
        isSearchVisible = true
        // Forces onPrepareOptionsMenu to run again; the !! throws if the fragment is no longer
        // attached.
        ActivityCompat.invalidateOptionsMenu(activity!!)
    }

    override fun disableSearch() {
        isSearchVisible = false
        ActivityCompat.invalidateOptionsMenu(activity!!)
    }

    override fun navigateToTeamRedSearch() = callback.navigateToTeamRedSearch()

    override fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel) {
        callback.navigateToTeamRedGroupDetails(teamViewModel)
    }

    override fun navigateToUrl(url: String) = callback.onLinkClicked(url)

    /**
     * *******************
     * OnTeamRedListener
     * *******************
     */

    override fun onTeamRedClicked(item: TeamViewModel) = presenter.onTeamRedClicked(item)

    /**
     * **************************
     * TeamRedSelectFragmentMethods
     * **************************
     */

    fun onTeamRedEnquiryDialogPositiveButtonClicked() = presenter.onTeamRedEnquiryDialogPositiveButtonClicked()

    /**
     * Entry points for the host activity; each one only delegates to the presenter.
     */
    fun onInternetConnectionFailed() = presenter.onInternetConnectionFailed()

    fun onInternetConnectionRestored() = presenter.onInternetConnectionRestored()

    fun onDataRefreshRequested() = presenter.onDataRefreshRequested()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
