/*
 * Shows the suburbs of one region, named by the "region:extra" argument, as a list and hands the
 * tapped suburb to the host activity. The lifecycle sets it up in order: onCreate reads the
 * argument and builds the adapter, onViewCreated attaches the adapter, click listener and footer,
 * and onActivityCreated links the presenter to this view and asks it for the list. The presenter
 * then reports back through showLoading, hideLoading and populateAdapter. The use case it relies
 * on comes from fragmentModule.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_locations_list.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetSuburbsListUseCase
import nz.co.lanvivio.infrastructure.presenters.SuburbsListPresenter
import nz.co.lanvivio.ui.adapters.LocationsListAdapter
import nz.co.lanvivio.ui.callbacks.SuburbsListCallback
import nz.co.lanvivio.ui.views.LocationsListView

class SuburbsListFragment : BaseFragment(), LocationsListView, AdapterView.OnItemClickListener {
    lateinit var locationAdapter: LocationsListAdapter
    /**
     * Fixed at 2 and passed unchanged both to the adapter and to goToSites.
     */
    private var listMode = 2
    private var argument: String? = null

    override val presenter: SuburbsListPresenter by lazy {
        kodein.instance<SuburbsListPresenter>()
    }
    private var callback: SuburbsListCallback? = null


    /**
     * Binds the suburbs use case under the tag "GetSuburbsListUseCase". The provider builds a new
     * instance on each request from the SharedPreferences and ExecutionThread that Kodein
     * supplies.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
            bind<UseCase<String, ArrayList<LocationViewModel>>>("GetSuburbsListUseCase") with provider {
                val preferences: SharedPreferences = instance()
                val executionThread: ExecutionThread = instance()
                GetSuburbsListUseCase(preferences, executionThread)

            }

        }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The callback is kept only when the host implements SuburbsListCallback, so under any
        // other host onItemClick does nothing.
        if (activity is SuburbsListCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without arguments. A missing key yields null, which
        // is still passed to getSuburbsList.
        argument = arguments!!.getString("region:extra")

        locationAdapter =
            LocationsListAdapter(listMode, activity!!, R.layout.item_location_part, R.id.item_text_view)

    }


    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_locations_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off, so the layout serves only as the spinner that showLoading
        // and hideLoading toggle.
        refresh_layout.isEnabled = false
        list_view.adapter = locationAdapter
        list_view.onItemClickListener = this
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val footer = inflater.inflate(R.layout.layout_footer_locations, null, false)
        // The footer is added as non-selectable, so taps on it never reach onItemClick.
        list_view.addFooterView(footer, null, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is initialized first, so it has this view to report to before the request
        // starts.
        presenter.initialize(this)
        presenter.getSuburbsList(argument)

    }

    override fun goToNextScreen(success: Boolean, message: String?) {
        // This screen has no next-screen step, so any call to this method fails.
        throw UnsupportedOperationException()
    }

    override fun populateAdapter(results: ArrayList<LocationViewModel>) {
        // Clearing first makes each delivery replace the list rather than add to it. For example,
        // results ["", "A", "B"] are reordered in place to ["A", "B", "Others"] before they are
        // added.
        locationAdapter.clear()
        if (results.isNotEmpty()) {
            checkForEmptyData(results)
        }

        locationAdapter.addAll(results)
    }

    override fun showLoading() {
        // Posting queues the change on the view's message queue, so it runs on the main thread
        // even when the presenter calls from elsewhere.
        refresh_layout.post({ refresh_layout.isRefreshing = true })
    }

    override fun hideLoading() {
        refresh_layout.post({ refresh_layout.isRefreshing = false })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var suburb = (parent?.getItemAtPosition(position) as LocationViewModel).suburb
        // Maps the "Others" label back to the empty suburb it stood for.
        if (suburb == getString(R.string.lbl_others)) {
            suburb = ""
        }
        callback?.goToSites(listMode, suburb)
    }

    // Moves a leading entry without a suburb to the end, labelled as "others"
    private fun checkForEmptyData(list: ArrayList<LocationViewModel>) {
        // Only the first entry is checked, so any later entry with an empty suburb stays where it
        // is.
        val location = list[0]
        if (TextUtils.isEmpty(location.suburb)) {
            list.remove(location)
            location.suburb = activity!!.getString(R.string.lbl_others);
            list.add(location)
        }
    }
}
