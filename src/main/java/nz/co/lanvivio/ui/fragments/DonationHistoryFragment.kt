/*
 * Shows the donation history as a list in a RecyclerView. The adapter is built with a loading
 * placeholder in onCreate and attached to the list once the view exists. In onActivityCreated the
 * fragment hands itself to a presenter resolved from Kodein and asks it to fetch the history. The
 * presenter answers through the view methods. Loading state goes to the hosting activity when it
 * implements DonationsCallback, and results are added to the adapter before the placeholder is
 * removed.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.R
import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetDonationHistoryUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateDonationHistoryUseCase
import nz.co.lanvivio.infrastructure.presenters.DonationHistoryPresenter
import nz.co.lanvivio.ui.adapters.DonationHistoryAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnDonationHistoryItemListener
import nz.co.lanvivio.ui.callbacks.DonationsCallback
import nz.co.lanvivio.ui.views.DonationHistoryView

class DonationHistoryFragment : BaseFragment(), DonationHistoryView, OnDonationHistoryItemListener {

  /**
   * Set only when the host activity implements DonationsCallback, and cleared on detach, so
   * showLoading and hideLoading do nothing without such a host.
   */
  private var callback: DonationsCallback? = null

  /**
   * Lazy, so the presenter is resolved on first use, which here is onActivityCreated, after the
   * fragment module is available.
   */
  override val presenter: DonationHistoryPresenter by lazy { kodein.instance<DonationHistoryPresenter>() }
  /**
   * Both bindings use provider, so each lookup builds a new use case, and code requesting them
   * must use the same tag strings.
   */
  override val fragmentModule = Kodein.Module {
    bind<NetworkUseCase<Void, ArrayList<DonationHistoryResponseModel>>>("UpdateDonationHistoryUseCase") with
        provider {
          UpdateDonationHistoryUseCase(instance(), instance(), instance(), instance())
        }
    bind<UseCase<Void, ArrayList<DonationHistoryViewModel>>>(
        "GetDonationHistoryUseCase") with provider { GetDonationHistoryUseCase(instance()) }
  }
  /**
   * Assigned in onCreate, so onViewCreated and populateAdapter rely on onCreate having run first.
   */
  lateinit var donationHistoryAdapter: DonationHistoryAdapter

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

  override fun onDonationHistoryItemClicked(item: DonationHistoryViewModel) {
    // Nothing yet
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    donationHistoryAdapter = DonationHistoryAdapter(this)
    // The placeholder stays until populateAdapter removes it.
    donationHistoryAdapter.createLoadingView()
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater?.inflate(nz.co.lanvivio.app.R.layout.fragment_donation_history, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)
    view.findViewById<RecyclerView>(R.id.list).adapter = donationHistoryAdapter
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The presenter is given this view before fetching, so it has somewhere to report loading and
    // results.
    presenter.initialize(this)
    presenter.fetchDonationHistory()
  }

  override fun showLoading() {
    callback?.showLoadingIndicator()
  }

  override fun hideLoading() {
    callback?.hideLoadingIndicator()
  }

  /**
   * An empty list adds nothing, but the placeholder is still removed so it does not stay after an
   * empty result; a list of three items is added first, then the placeholder goes.
   */
  override fun populateAdapter(list: List<DonationHistoryViewModel>) {
    if (list.isNotEmpty()) {
      donationHistoryAdapter.addItems(list)
    }
    donationHistoryAdapter.removeLoadingView()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
