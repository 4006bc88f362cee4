/*
 * Shows blood centres in a list that reuses the search-locations layout, with swipe-to-refresh
 * turned off so its spinner serves only as a loading indicator. The adapter is built in onCreate,
 * attached to the list in onViewCreated, and filled when the presenter calls populateAdapter after
 * the fetch started in onActivityCreated. Tapping an item sends its website URL to the host
 * activity, if the host implements the callback.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_search_locations.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetOurBloodCentresUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateOurBloodCentresUseCase
import nz.co.lanvivio.infrastructure.presenters.OurBloodCentresPresenter
import nz.co.lanvivio.ui.adapters.OurBloodCentresAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnOurBloodCentreListener
import nz.co.lanvivio.ui.callbacks.OurBloodCentresCallback
import nz.co.lanvivio.ui.views.OurBloodCentresView

class OurBloodCentresFragment: BaseFragment(), OurBloodCentresView, OnOurBloodCentreListener {

    /**
     * Resolved on first access, which here is the initialize call in onActivityCreated.
     */
    override val presenter: OurBloodCentresPresenter by lazy { kodein.instance<OurBloodCentresPresenter>() }

    lateinit var ourBloodCentresAdapter: OurBloodCentresAdapter

    /**
     * Each binding has a string tag so the two use cases can be told apart, and provider builds a
     * fresh instance every time one is resolved.
     */
    override val fragmentModule = Kodein.Module {
        bind<NetworkUseCase<Void, ArrayList<OurBloodCentreResponseModel>>>("UpdateOurBloodCentresUseCase") with provider {
            UpdateOurBloodCentresUseCase(instance(), instance(), instance()) }
        bind<UseCase<Void, ArrayList<OurBloodCentreViewModel>>>("GetOurBloodCentresUseCase") with provider {
            GetOurBloodCentresUseCase(instance()) }
    }


    /**
     * Stays null if the host does not implement the callback, and is cleared on detach, so clicks
     * are then ignored.
     */
    private var callback: OurBloodCentresCallback? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is OurBloodCentresCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in a field created once per fragment, so a recreated view reattaches the same
        // adapter in onViewCreated.
        ourBloodCentresAdapter = OurBloodCentresAdapter(this)
    }

    override fun onOurBloodCentreClicked(item: OurBloodCentreViewModel) {
        callback?.onBloodCentreClicked(item.websiteURL)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_search_locations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Disabling stops the swipe gesture, but showLoading can still set isRefreshing to show
        // the spinner.
        refresh_layout.isEnabled = false
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = ourBloodCentresAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is given this view before the fetch starts.
        presenter.initialize(this)
        getOurBloodCentres()
    }

    fun getOurBloodCentres() {
        presenter.fetchOurBloodCentres()
    }

    override fun populateAdapter(list: ArrayList<OurBloodCentreViewModel>) {
        // An empty result shows the no-results text, and the list is still passed to the adapter
        // below.
        if (list.isEmpty()) {
            no_results_text_view.visibility = View.VISIBLE
        } else {
            no_results_text_view.visibility = View.GONE
        }
        ourBloodCentresAdapter.setItems(list)
    }

    override fun showLoading() {
        // Posted to the layout's message queue, so the change runs later on the main thread rather
        // than immediately.
        refresh_layout.post {
            refresh_layout.isRefreshing = true
        }
    }

    override fun hideLoading() {
        refresh_layout.post {
            refresh_layout.isRefreshing = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
