/*
 * Shows the cities of the region passed in the fragment arguments and sends the user on to suburbs
 * or sites. onCreate reads the region and builds the adapter, onViewCreated wires the list, and
 * onActivityCreated starts the presenter and asks it for cities, which come back through
 * populateAdapter. A tap goes to presenter.checkForSuburbs, and the presenter's answer arrives in
 * goToNextScreen, which hands navigation to the host activity's callback.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_locations_list.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetCitiesListUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetSuburbsListUseCase
import nz.co.lanvivio.infrastructure.presenters.CitiesListPresenter
import nz.co.lanvivio.ui.adapters.LocationsListAdapter
import nz.co.lanvivio.ui.callbacks.CitiesListCallback
import nz.co.lanvivio.ui.views.LocationsListView

class CitiesListFragment : BaseFragment(), AdapterView.OnItemClickListener, LocationsListView {

    override val presenter: CitiesListPresenter by lazy {
        kodein.instance<CitiesListPresenter>()
    }

    /**
     * Named bindings let the presenter resolve each use case by tag, and provider builds a new use
     * case on every request.
     */
    override val fragmentModule = Kodein.Module {

        bind<UseCase<String, ArrayList<LocationViewModel>>>("GetCitiesListUseCase") with provider {
            GetCitiesListUseCase(instance(), instance())
        }

        bind<UseCase<String, ArrayList<LocationViewModel>>>("GetSuburbsListUseCase") with provider {
            GetSuburbsListUseCase(instance(), instance())
        }

    }

    /**
     * Stays null when the host activity does not implement CitiesListCallback, so navigation then
     * does nothing.
     */
    private var callback: CitiesListCallback? = null

    private var argument: String? = null

    /**
     * Passed both to the adapter and to goToSites, so both see the same mode.
     */
    private var listMode = 1

    lateinit var locationAdapter: LocationsListAdapter

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        if (activity is CitiesListCallback) {
            callback = activity
        }
    }


    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference so it is not kept after detaching.
        callback = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        argument = arguments!!.getString("region:extra")

        locationAdapter = LocationsListAdapter(listMode, activity!!, R.layout.item_location_part, R.id.item_text_view)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_locations_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Disabled so the user cannot pull to refresh, while the spinner can still be shown by
        // code.
        refresh_layout.isEnabled = false
        list_view.adapter = locationAdapter
        list_view.onItemClickListener = this
        val inflater = (activity!!.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        val footerView = inflater.inflate(R.layout.layout_footer_locations, null, false)
        // The footer is not selectable, so it does not reach onItemClick.
        list_view.addFooterView(footerView, null, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must run before getCitiesList so the presenter has this view to report results to.
        presenter.initialize(this)
        presenter.getCitiesList(argument)
    }

    override fun populateAdapter(results: ArrayList<LocationViewModel>) {
        locationAdapter.clear()
        // checkForEmptyData reads results[0], so an empty list must skip it.
        if (results.isNotEmpty()) {
            checkForEmptyData(results)
        }
        locationAdapter.addAll(results)
    }


    override fun showLoading() {
        // Posted to the view's message queue rather than set at once.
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

        val selectedValueKey = adapterView?.getItemAtPosition(position) as LocationViewModel

        var city = selectedValueKey.city
        // Turns the display label made by checkForEmptyData back into the empty city the data
        // holds.
        if (city == getString(R.string.lbl_others)) {
            city = ""
        }

        presenter.checkForSuburbs(city)
    }

    private fun checkForEmptyData(results: ArrayList<LocationViewModel>) {
        val firstItem = results[0]
        // Only the first item is checked, so a blank city must sort first to be caught. For
        // example, ["", "Auckland", "Nelson"] becomes ["Auckland", "Nelson", label] when shown.
        if (TextUtils.isEmpty(firstItem.city)) {
            results.remove(firstItem)
            firstItem.city = activity!!.getString(R.string.lbl_others)
            results.add(firstItem)
        }
    }

    override fun goToNextScreen(hasNoSuburbs: Boolean, cityName: String?) {
        if (hasNoSuburbs) {
            // With no suburbs the user goes straight to sites, and the list mode goes along.
            callback?.goToSites(listMode, cityName)
        }else{
            callback?.goToSuburbs(cityName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
