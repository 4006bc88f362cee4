/*
 * Checks a unique code against the server through an injected use case, showing a loading state
 * while the call runs. When a location comes back, the view moves on to booking with the code and
 * a view model, built by mapping the network model to a local entity and then to a view model. Any
 * error hides loading and shows a fixed message. destroy unsubscribes the pending call.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.ui.views.UniqueCodeView
import rx.Subscriber

class UniqueCodePresenter : Presenter<UniqueCodeView>() {


    val verifyUniqueCodeUseCase: NetworkUseCase<String, LocationModel> by injector.instance("VerifyUniqueCodeUseCase")

    override fun destroy() {
        verifyUniqueCodeUseCase.unsubscribe()
    }


    fun verifyUniqueCode(uniqueCode: String) {
        view.showLoading()
        verifyUniqueCodeUseCase.execute(VerifyUniqueCodeSubscriber(uniqueCode), uniqueCode)
    }

    private inner class VerifyUniqueCodeSubscriber(private val uniqueCode: String) : Subscriber<LocationModel>() {
        override fun onCompleted() {

        }

        override fun onError(e: Throwable) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        /**
         * A null model hides loading but leaves the view where it is, with no message.
         */
        override fun onNext(model: LocationModel?) {
            view.hideLoading()
            if (model != null) {
                view.goToBookAppointment(uniqueCode, LocationViewModel.mapFromLocal(LocationEntity.mapFromNetwork(model)))
            }
        }
    }
}
