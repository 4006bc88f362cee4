/*
 * Lets the user search locations from a search box in the toolbar and shows the matches in a list.
 * Typing more than two characters sends the text to the presenter, and the presenter sends its
 * results back through populateAdapter. Clicks on a result go to the host activity's callback.
 * onAttach reads the activity intent to choose between normal and selection mode. The current
 * query is saved and restored, and the search view is set up 100 ms after the menu is inflated.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.location.Location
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
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_search_locations.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.SearchLocationsUseCase
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.UpdateLocationsUseCase
import nz.co.lanvivio.infrastructure.presenters.SearchLocationPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.ui.adapters.SitesListAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnSearchLocationListener
import nz.co.lanvivio.ui.callbacks.SearchLocationListCallback
import nz.co.lanvivio.ui.views.SearchLocationView
import nz.co.lanvivio.ui.views.SearchLocationView.ViewType

class SearchLocationFragment : BaseLocationFragment(), OnSearchLocationListener, SearchLocationView, SearchView.OnQueryTextListener {

    /**
     * Set only when the host activity implements SearchLocationListCallback and cleared in
     * onDetach, so every call through it does nothing when there is no such host.
     */
    private var callback: SearchLocationListCallback? = null
    /**
     * The latest search text; it is saved to the state bundle and used to expand the search view
     * again after the fragment is recreated.
     */
    private var query: String? = null
    lateinit var searchLocationAdapter: SitesListAdapter

    /**
     * Each provider builds a new use case every time one is requested, and each binding is found
     * by its tag.
     */
    override val fragmentModule = Kodein.Module {

        bind<UseCase<String, ArrayList<LocationViewModel>>>(tag = "SearchLocationsUseCase") with provider {
            SearchLocationsUseCase(instance(), instance())
        }

        bind<UseCase<Void, Void>>(tag = "UpdateLocationsUseCase") with provider {
            UpdateLocationsUseCase(instance(), instance(), instance(), instance(), instance())
        }
    }

    /**
     * Resolved on first use; the first use is presenter.initialize in onActivityCreated, once the
     * activity exists.
     */
    override val presenter: SearchLocationPresenter by lazy {
        kodein.instance<SearchLocationPresenter>()
    }

    /**
     * Stays NORMAL unless onAttach finds the selection extra set to true on a host that implements
     * the callback.
     */
    private var viewType : ViewType = ViewType.NORMAL

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is SearchLocationListCallback) {
            callback = activity
            // If the extra is missing, or present but false, the fragment is in NORMAL mode.
            if (activity.intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA") &&
                activity.intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false)) {
                    viewType = ViewType.SELECTION
            } else {
                viewType = ViewType.NORMAL
            }
        }
    }
    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null on first creation, which leaves the search view collapsed.
        query = savedInstanceState?.getString(SAVED_QUERY_STATE, null)
        setHasOptionsMenu(true)
        // Created here rather than in onViewCreated, so the same adapter and its items are reused
        // when the view is created again.
        searchLocationAdapter = SitesListAdapter(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SAVED_QUERY_STATE, query)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.search_location_menu, menu)
        val menuItem = menu.findItem(R.id.action_search)

        // Configure the search view after a short delay.
        Handler().postDelayed({
            val searchView = MenuItemCompat.getActionView(menuItem) as SearchView

            // Keep the search field expanded instead of collapsing it to an icon.
            searchView.setIconifiedByDefault(false)
            // Stretch the search box to take up the whole width of the window
            searchView.maxWidth = Int.MAX_VALUE

            // With no saved text the view stays collapsed; otherwise it is expanded and the query
            // is restored.
            if (query == null || query!!.isEmpty()) {
                // Attach a listener to the newly searchView's query field to be notified of changes.
                searchView.setOnQueryTextListener(this)
            } else {
                // Expand the search view and restore the saved query.
                searchView.onActionViewExpanded()
                // The listener is set before setQuery, so the restored text goes through
                // onQueryTextChange and the search runs again if it is longer than two characters.
                searchView.setOnQueryTextListener(this)
                searchView.setQuery(query, false)
            }

            // Giving the magnifier icon zero-size layout params hides it without removing it.
            val searchIcon= searchView.findViewById<ImageView>(R.id.search_mag_icon)
            searchIcon.layoutParams = LinearLayout.LayoutParams(0, 0)
        }, 100)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow acts as the back button; the item is still passed to super.
        if (item?.itemId == android.R.id.home) {
            activity!!.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLocationChanged(location: Location) {
        // Only the first location fix is kept, and later updates never replace it.
        if (lastLocation == null) {
            lastLocation = location
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_search_locations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off; refresh_layout only shows the loading spinner from
        // showLoading and hideLoading.
        refresh_layout.isEnabled = false
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = searchLocationAdapter
    }

    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // For example, "ab" (length 2) empties the list and hides the no-results text, while "abc"
        // starts a search; query is updated in both cases.
        if (newText.length > 2) {
            presenter.performSearch(newText)
        } else {
            searchLocationAdapter.clearAdapter()
            no_results_text_view.visibility = View.GONE
        }
        query = newText
        return true
    }

    /**
     * Returning false lets SearchView handle submit itself, since searching already happens as the
     * user types.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.initialize(this)
    }

    override fun onLocationClicked(item: LocationViewModel) {

        when(viewType) {
            ViewType.NORMAL -> {
                // In NORMAL mode an item whose availableDates is exactly this text is ignored and
                // no event is logged; SELECTION mode passes every item on.
                if (!item.availableDates.equals("Date to be confirmed")) {
                    callback?.onLocationClicked(item)
                    firebaseAnalytics.logEvent("Location",
                            getBundleForEvent("View_location", "Search"))
                }
            }

            ViewType.SELECTION -> {
                callback?.onLocationClicked(item)
            }
        }
    }

    override fun getCurrentLocation() = lastLocation

    override fun populateAdapter(results: ArrayList<LocationViewModel>) {
        // An empty result shows the no-results text, and the empty list still replaces the
        // adapter's items.
        if (results.isEmpty()) {
            no_results_text_view.visibility = View.VISIBLE
        } else {
            no_results_text_view.visibility = View.GONE
        }
        searchLocationAdapter.setItems(results)
    }


    /**
     * Reports false when there is no callback, for example after onDetach.
     */
    override fun hasInternetConnection() = callback?.onInternetConnectionCheckRequested() ?: false

    /**
     * Nothing happens if no callback is attached.
     */
    override fun requestServerErrorBanner() {
        callback?.onShowServerErrorBannerRequested()
    }

    override fun showLoading() {
        refresh_layout.isRefreshing = true
    }

    override fun hideLoading() {
        refresh_layout.isRefreshing = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Bundle key for the query in onSaveInstanceState and onCreate.
         */
        private const val SAVED_QUERY_STATE = "saved-query-state"
    }
}
