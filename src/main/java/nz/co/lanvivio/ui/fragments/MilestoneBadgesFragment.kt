/*
 * Shows the user's milestone badges in a three-column grid and sends badge taps to the host
 * activity. The presenter comes from Kodein, and this fragment's module adds the two milestone use
 * cases it may need. Results arrive through populateAdapter and are added to the adapter. The
 * adapter's loading view calls back into onLoadingViewInitialised to ask for more, and
 * lockFetching keeps at most one such request open at a time.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import kotlinx.android.synthetic.main.fragment_milestone_badges.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetMilestonesUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateMilestonesUseCase
import nz.co.lanvivio.infrastructure.presenters.MilestoneBadgesPresenter
import nz.co.lanvivio.infrastructure.utils.extensions.addTemporaryOnGlobalLayoutListener
import nz.co.lanvivio.ui.adapters.MilestonesAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnMilestoneItemListener
import nz.co.lanvivio.ui.callbacks.DonationsCallback
import nz.co.lanvivio.ui.views.MilestoneBadgesView

class MilestoneBadgesFragment : BaseFragment(), MilestoneBadgesView, OnMilestoneItemListener {

    private companion object

    /**
     * Set only when the host activity implements DonationsCallback; otherwise it stays null and
     * every use through ?. does nothing.
     */
    private var callback: DonationsCallback? = null

    /**
     * Set when the loading view asks for data and cleared when results reach populateAdapter. The
     * first fetch in onActivityCreated leaves it unset.
     */
    private var lockFetching = false

    override val fragmentModule = Kodein.Module {

        // The string tag must match the name used when this use case is looked up; provider builds
        // a new instance on each request.
        bind<NetworkUseCase<Void, List<MilestoneResponseModel>>>("UpdateMilestonesUseCase") with provider {
            UpdateMilestonesUseCase(instance(), instance(), instance(), instance())
        }

        bind<UseCase<Void, List<MilestoneViewModel>>>("GetMilestonesUseCase") with provider {
            GetMilestonesUseCase(instance())
        }
    }

    /**
     * Lazy, so the presenter is resolved from kodein on first use, which is in onActivityCreated.
     */
    override val presenter: MilestoneBadgesPresenter by lazy {
        kodein.instance<MilestoneBadgesPresenter>()
    }

    private val milestonesAdapter: MilestonesAdapter by lazy {
        MilestonesAdapter(this)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is DonationsCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_milestone_badges, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list.layoutManager = GridLayoutManager(activity, 3)
        list.adapter = milestonesAdapter

        // Size the grid cells once the list has been laid out
        list.addTemporaryOnGlobalLayoutListener {
            // Each cell gets one third of the screen width, for example 1080 / 3 = 360 px. Without
            // a callback the fallback 3 gives 1 px cells.
            milestonesAdapter.setBoxSize((callback?.getScreenWidth() ?: 3) / 3)
            milestonesAdapter.createLoadingView()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view must be attached before the first fetch so the results have somewhere to go.
        presenter.initialize(this)
        presenter.fetchUserMilestones()
    }

    override fun populateAdapter(list: List<MilestoneViewModel>) {
        milestonesAdapter.addItems(list)
        // Releases the lock so the next loading-view callback can fetch again.
        lockFetching = false
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onMilestoneItemClicked(item: MilestoneViewModel) {
        callback?.trackEvent("Share_a_Selfie_Milestone_Badge")
        callback?.navigateToMilestoneDetails(item.milestoneIdentifier)
    }

    override fun onLoadingViewInitialised() {
        // A second callback that arrives before results come back finds the lock set and is
        // ignored.
        if (!lockFetching) {
            lockFetching = true
            presenter.fetchUserMilestones()
        }
    }

}
