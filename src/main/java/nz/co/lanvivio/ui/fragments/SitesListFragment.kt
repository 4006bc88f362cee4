/*
 * Shows the sites that match one column value in a list and passes the chosen site to the host
 * activity. onAttach reads the host's intent to pick selection or normal mode. onCreate reads the
 * filter value and mode from the arguments and builds the adapter. onActivityCreated hooks up the
 * presenter and asks it for the list, and the presenter answers through populateAdapter,
 * showLoading and hideLoading. Location and connection callbacks share sortItems, which fetches
 * the list again while the adapter is empty and otherwise re-sorts the items already shown.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.gms.common.ConnectionResult
import com.raizlabs.android.dbflow.sql.language.Condition
import nz.co.lanvivio.R
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity_Table
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.GetSitesListUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.presenters.SitesListPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.ui.activities.SitesActivity
import nz.co.lanvivio.ui.adapters.SitesListAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnSearchLocationListener
import nz.co.lanvivio.ui.callbacks.LocationListCallback
import nz.co.lanvivio.ui.views.LocationsListView
import nz.co.lanvivio.ui.views.LocationsListView.ViewType.NORMAL
import nz.co.lanvivio.ui.views.LocationsListView.ViewType.SELECTION

class SitesListFragment : BaseLocationFragment(), OnSearchLocationListener,
    LocationsListView {
    private var callback: LocationListCallback? = null
    /**
     * Stays NORMAL unless the host implements LocationListCallback and its intent carries
     * SELECT_LOCATION_ONLY_EXTRA set to true.
     */
    private var viewType = NORMAL
    lateinit var sitesListAdapter: SitesListAdapter
    override val presenter: SitesListPresenter by lazy {
        kodein.instance<SitesListPresenter>()
    }
    private var argument: String? = null
    private var conditionMode: Int = 0

    /**
     * With a provider binding, each lookup of the tagged use case builds a new GetSitesListUseCase
     * from two injected dependencies.
     */
    override val fragmentModule = Kodein.Module {
        bind<UseCase<Condition, ArrayList<LocationViewModel>>>(tag = "GetSitesListUseCase") with provider {
            GetSitesListUseCase(
                instance(),
                instance()
            )
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // A host that does not implement LocationListCallback leaves callback null, so clicks on
        // items reach no one.
        if (activity is LocationListCallback) {
            callback = activity

            if (activity.intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA")
                && activity.intent.getBooleanExtra(
                    "SELECT_LOCATION_ONLY_EXTRA",
                    false)) {
                viewType = SELECTION
            } else {
                viewType = NORMAL
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the callback stops clicks made after detach from reaching the old activity.
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        argument = arguments?.getString(SitesActivity.VALUE_EXTRA)
        // The !! throws if the fragment was created without arguments. getInt returns 0 when the
        // key is missing, which createSQLCondition treats as a region filter.
        conditionMode = arguments!!.getInt(SitesActivity.MODE_EXTRA)
        sitesListAdapter = SitesListAdapter(this)
    }

    override fun onLocationChanged(location: Location) {
        // Only the first fix is stored. Later fixes are ignored, so the list is not re-sorted on
        // every location update.
        if (lastLocation == null) {
            lastLocation = location
            sortItems()
        }
    }

    private fun sortItems() {
        // An empty adapter means no results have arrived yet, so the list is requested again
        // instead of sorting nothing.
        if (sitesListAdapter.itemCount == 0) {
            presenter.getSitesList(createSQLCondition())
        } else {
            sitesListAdapter.sortItems(false)
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        super.onConnectionFailed(connectionResult)
    }

    override fun onConnected(bundle: Bundle?) {
        super.onConnected(bundle)

        sortItems()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(nz.co.lanvivio.app.R.layout.fragment_search_locations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off, so the layout serves only as the spinner that showLoading
        // and hideLoading toggle.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isEnabled = false
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.list).adapter = sitesListAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.initialize(this)
        // The request comes after initialize because the presenter reports its results back
        // through the view passed in here.
        presenter.getSitesList(createSQLCondition())
    }

    override fun onLocationClicked(item: LocationViewModel) {
        when (viewType) {
            SELECTION ->
                callback?.onLocationClicked(item)
            // In normal mode, an item whose availableDates is exactly "Date to be confirmed" does
            // nothing when clicked, and only normal-mode clicks log the analytics event. Selection
            // mode passes on any item.
            NORMAL -> if (!item.availableDates.equals("Date to be confirmed")) {
                callback?.onLocationClicked(item)
                firebaseAnalytics.logEvent("Location", getBundleForEvent("View_location", "List"))
            }
        }
    }

    override fun getCurrentLocation(): Location? {
        return lastLocation
    }

    override fun populateAdapter(results: ArrayList<LocationViewModel>) {
        sitesListAdapter.setItems(results)
    }

    override fun showLoading() {
        // The change is posted so it runs on the view's message queue once the current layout pass
        // is done.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        }
    }

    override fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
        }
    }

    override fun goToNextScreen(flag: Boolean, extra: String?) {
        // This view does not navigate by itself, so any call here throws.
        throw UnsupportedOperationException()
    }

    // Filters by region (0), city (1) or suburb (2); any other mode falls back to region
    private fun createSQLCondition(): Condition {
        // For example, mode 1 with argument "X" gives a condition matching rows whose city column
        // equals "X".
        when (conditionMode) {
            0 -> return Condition.column(LocationEntity_Table.region.nameAlias).eq(argument)
            1 -> return Condition.column(LocationEntity_Table.city.nameAlias).eq(argument)
            2 -> return Condition.column(LocationEntity_Table.suburb.nameAlias).eq(argument)
            else -> return Condition.column(LocationEntity_Table.region.nameAlias).eq(argument)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
