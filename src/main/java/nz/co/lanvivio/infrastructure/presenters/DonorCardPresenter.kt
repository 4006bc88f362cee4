/*
 * Drives the donor card screen: getDonorCard shows loading and runs the barcode use case, whose
 * subscriber passes the code to the view and hides loading on completion or error. onAddToWallet
 * runs the wallet use case the same way, and destroy unsubscribes both.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.DonorCardView
import rx.Subscriber

class DonorCardPresenter : Presenter<DonorCardView>() {

    /**
     * Both use cases are resolved from Kodein by these tag strings, so bindings with matching tags
     * must exist.
     */
    val getBarCodeUseCase: UseCase<Void, String> by instance("GetBarCodeUseCase")
    val addDonorCardToWalletUseCase: NetworkUseCase<Void, String> by instance("AddDonorCardToWalletUseCase")

    override fun destroy() {
        getBarCodeUseCase.unsubscribe()
        addDonorCardToWalletUseCase.unsubscribe()
    }

    fun getDonorCard() {
        view.showLoading()
        getBarCodeUseCase.execute(DonorCardSubscriber())
    }

    fun onAddToWallet() {
        // Unlike getDonorCard, no loading indicator is shown here, though the subscriber still
        // hides it.
        addDonorCardToWalletUseCase.execute(AddCardToWalletSubscriber())
    }

    /**
     * A fresh subscriber is built per call because an RxJava Subscriber cannot be resubscribed
     * once unsubscribed.
     */
    private inner class DonorCardSubscriber : Subscriber<String>() {
        override fun onNext(s: String?) {
            view.setBarCode(s)
        }

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }
    }

    private inner class AddCardToWalletSubscriber : Subscriber<String>() {
        override fun onNext(result: String) {
            view.addCardToWallet(result)
        }

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }
    }
}
