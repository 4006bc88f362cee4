/*
 * Shows a list of regions and lets the user pick one, with a presenter taken from Kodein that uses
 * fragment-level bindings for the region and city use cases. The lifecycle sets the order: the
 * adapter is built in onCreate, attached to the list in onViewCreated, and only in
 * onActivityCreated is the presenter initialized and asked for regions. The presenter then calls
 * back populateAdapter, the loading methods and goToNextScreen. Navigation goes to the host
 * activity when it implements RegionsListCallback.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_locations_list.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetCitiesListUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetRegionsListUseCase
import nz.co.lanvivio.infrastructure.presenters.RegionsListPresenter
import nz.co.lanvivio.ui.adapters.LocationsListAdapter
import nz.co.lanvivio.ui.callbacks.RegionsListCallback
import nz.co.lanvivio.ui.views.LocationsListView

/**
 * RegionsListFragment Fragment with list for displaying list of regions.
 */
class RegionsListFragment : BaseFragment(), LocationsListView, AdapterView.OnItemClickListener {

    lateinit var locationAdapter: LocationsListAdapter

    /**
     * Resolved only on first access, which is in onActivityCreated.
     */
    override val presenter: RegionsListPresenter by lazy {
        kodein.instance<RegionsListPresenter>()
    }

    /**
     * Named tags tell apart the two use case bindings, and provider builds a new instance on each
     * lookup.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
        bind<UseCase<Void, ArrayList<LocationViewModel>>>("GetRegionsListUseCase") with provider {
            GetRegionsListUseCase(instance(), instance())
        }
        bind<UseCase<String, ArrayList<LocationViewModel>>>("GetCitiesListUseCase") with provider {
            GetCitiesListUseCase(instance(), instance())
        }
    }

    private var callback: RegionsListCallback? = null
    /**
     * Stays 0 here and is passed both to the adapter and to goToSites.
     */
    private var listMode: Int = 0

    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        // If the host does not implement the callback, callback stays null and goToNextScreen does
        // nothing.
        if (context is RegionsListCallback) {
            callback = context as RegionsListCallback
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.locationAdapter = LocationsListAdapter(this.listMode, activity, R.layout.item_location_part, R.id.item_text_view)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_locations_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pulling to refresh is turned off, so the layout only serves as the loading spinner.
        refresh_layout.isEnabled = false
        list_view.adapter = this.locationAdapter
        list_view.onItemClickListener = this

        val li = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val footerView = li.inflate(R.layout.layout_footer_locations, null, false)
        // The footer is added as not selectable, so onItemClick never fires for it.
        list_view.addFooterView(footerView, null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.presenter.initialize(this)
        this.presenter.getRegionsList()
    }

    override fun populateAdapter(results: ArrayList<LocationViewModel>) {
        this.locationAdapter.clear()
        // checkForEmptyData reads index 0, so it runs only on a non-empty list.
        if (!results.isEmpty()) {
            checkForEmptyData(results)
        }
        this.locationAdapter.addAll(results)
    }

    override fun showLoading() {
        // Posting queues the change on the view's message queue instead of setting it at once.
        refresh_layout.post {
            refresh_layout.isRefreshing = true
        }
    }

    override fun hideLoading() {
        refresh_layout.post {
            refresh_layout.isRefreshing = false
        }
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = adapterView?.getItemAtPosition(position) as LocationViewModel
        var region = item.region
        // Turns the "Others" label back into the empty region that checkForEmptyData replaced.
        if (region.equals(getString(R.string.lbl_others), ignoreCase = false)) {
            region = ""
        }
        presenter.checkForCities(region)
    }

    /**
     * Changes the list in place. If the first entry has an empty region, that entry is relabelled
     * "Others" and moved to the end, e.g. ["", "Otago", "Nelson"] becomes ["Otago", "Nelson",
     * "Others"].
     */
    private fun checkForEmptyData(list: ArrayList<LocationViewModel>) {
        val regionViewModel = list[0]
        if (TextUtils.isEmpty(regionViewModel.region)) {
            list.remove(regionViewModel)
            regionViewModel.region = activity.getString(R.string.lbl_others)
            list.add(regionViewModel)
        }
    }

    override fun goToNextScreen(toSites: Boolean, region: String?) {
        // The presenter chooses the target: true opens sites with listMode, false opens cities for
        // the same region.
        if (toSites) {
            callback?.goToSites(this.listMode, region)
        } else {
            callback?.goToCities(region)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
