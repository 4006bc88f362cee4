/*
 * Loads donation history into the view, trying the update use case first and falling back to the
 * get use case only when the update fails. fetchDonationHistory shows the loading state and starts
 * the update. Its subscriber maps network models to view models with mapFromNetwork before handing
 * them to the adapter, and on error starts the get use case, whose subscriber passes its results
 * straight to the adapter. destroy unsubscribes both use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.DonationHistoryView

import rx.Subscriber

class DonationHistoryPresenter : Presenter<DonationHistoryView>() {

    val updateDonationHistoryUseCase : NetworkUseCase<Void, ArrayList<DonationHistoryResponseModel>> by injector.instance("UpdateDonationHistoryUseCase")
    val getDonationHistoryUseCase : UseCase<Void, ArrayList<DonationHistoryViewModel>> by injector.instance("GetDonationHistoryUseCase")

    /**
     * Both use cases are unsubscribed because their subscribers are inner classes that reach the
     * presenter and its view.
     */
    override fun destroy() {
        updateDonationHistoryUseCase.unsubscribe()
        getDonationHistoryUseCase.unsubscribe()
    }

    fun fetchDonationHistory() {
        view.showLoading()
        updateDonationHistoryUseCase.execute(UpdateDonationHistorySubscriber())
    }

    private inner class UpdateDonationHistorySubscriber : Subscriber<ArrayList<DonationHistoryResponseModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            // The fallback runs only on error, so a successful update never triggers the get use
            // case.
            getDonationHistoryUseCase.execute(GetDonationHistorySubscriber())
        }

        override fun onNext(response: ArrayList<DonationHistoryResponseModel>?) {
            // A null emission is skipped, leaving the adapter with whatever it showed before.
            if (response != null) {
                val results = DonationHistoryViewModel.mapFromNetwork(response)
                view.populateAdapter(results)
            }
        }
    }

    private inner class GetDonationHistorySubscriber : Subscriber<ArrayList<DonationHistoryViewModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<DonationHistoryViewModel>) {
            view.populateAdapter(results)
        }
    }
}
