/*
 * Fetches blood centre listings for a view, preferring the update use case and falling back to the
 * get use case. A non-null update response is mapped to view models and passed to the adapter. A
 * null response or an error runs the get use case instead, and its results fill the adapter the
 * same way. Both subscribers hide loading on completion or error. destroy() unsubscribes both use
 * cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.OurBloodCentresView
import rx.Subscriber

class OurBloodCentresPresenter : Presenter<OurBloodCentresView>() {

	val updateOurBloodCentresUseCase by injector.instance<NetworkUseCase<Void, ArrayList<OurBloodCentreResponseModel>>>("UpdateOurBloodCentresUseCase")
	val getOurBloodCentresUseCase by injector.instance<UseCase<Void, ArrayList<OurBloodCentreViewModel>>>("GetOurBloodCentresUseCase")

	override fun destroy() {
		updateOurBloodCentresUseCase.unsubscribe()
		getOurBloodCentresUseCase.unsubscribe()
	}

	/**
	 * Shows no loading indicator itself, although both subscribers hide one.
	 */
	fun fetchOurBloodCentres() {
		updateOurBloodCentresUseCase.execute(UpdateOurBloodCentresSubscriber())
	}

	private inner class UpdateOurBloodCentresSubscriber : Subscriber<ArrayList<OurBloodCentreResponseModel>>() {

		override fun onCompleted() {
			view.hideLoading()
		}

		override fun onNext(response: ArrayList<OurBloodCentreResponseModel>?) {
			if (response != null) {
				view.populateAdapter(OurBloodCentreViewModel.mapFromNetwork(response))
			} else {
				getOurBloodCentresUseCase.execute(GetOurBloodCentresSubscriber())
			}
		}

		/**
		 * The error is not reported to the view. Only the fallback read runs.
		 */
		override fun onError(e: Throwable) {
			view.hideLoading()
			getOurBloodCentresUseCase.execute(GetOurBloodCentresSubscriber())
		}
	}

	private inner class GetOurBloodCentresSubscriber : Subscriber<ArrayList<OurBloodCentreViewModel>>() {

		override fun onCompleted() {
			view.hideLoading()
		}

		override fun onNext(results: ArrayList<OurBloodCentreViewModel>) {
			view.populateAdapter(results)
		}

		override fun onError(e: Throwable) {
			view.hideLoading()
		}
	}
}
