/*
 * Drives the appointment details screen through two injected network use cases: cancelling an
 * appointment and fetching the next available appointment. Each request shows loading, then hands
 * an inner subscriber to its use case, and that subscriber hides loading and updates the view from
 * the result. Destroy unsubscribes both use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.NonEligibleAgeToDonateException
import nz.co.lanvivio.infrastructure.data.network.CancelAppointmentResponseModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.ui.views.AppointmentDetailsView

import rx.Subscriber

class AppointmentDetailsPresenter(private val sharedPrefs: SharedPreferences):
        Presenter<AppointmentDetailsView>() {

    /**
     * Looked up by binding name, so the tag must match the one bound in the Kodein module; it
     * takes the appointment ID string.
     */
    private val cancelAppointmentUseCase: NetworkUseCase<String, CancelAppointmentResponseModel>
            by injector.instance("CancelAppointmentUseCase")
    private val getNextAvailableAppointmentDetailsUseCase: NetworkUseCase<ReserveConfirmResponseViewModel, ReserveConfirmResponseModel>
            by injector.instance("GetNextAvailableAppointmentDetailsUseCase")

    fun onDataRefreshRequested() {}
    fun onInternetConnectionRestored() {}

    override fun destroy() {
        cancelAppointmentUseCase.unsubscribe()
        getNextAvailableAppointmentDetailsUseCase.unsubscribe()
    }

    fun cancelAppointment(appointmentID: String) {
        view.showLoading()
        cancelAppointmentUseCase.execute(CancelAppointmentSubscriber(), appointmentID)
    }

    private inner class CancelAppointmentSubscriber
        : Subscriber<CancelAppointmentResponseModel>() {
        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        // A null model still hides loading but keeps the screen open; only a non-null response
        // goes back to the appointment list.
        override fun onNext(model: CancelAppointmentResponseModel?) {
            view.hideLoading()
            if (model != null) {
                view.goToAppointmentList()
            }
        }

        override fun onCompleted() {}
    }

    fun getNextAvailableAppointmentDetails(appointmentDetails: ReserveConfirmResponseViewModel) {
        view.showLoading()
        getNextAvailableAppointmentDetailsUseCase.execute(GetNextAvailableAppointmentDetailsSubscriber(), appointmentDetails)
    }

    private inner class GetNextAvailableAppointmentDetailsSubscriber
        : Subscriber<ReserveConfirmResponseModel>() {
        override fun onError(e: Throwable?) {


            // An age-ineligibility failure shows its own message and skips the null callback
            // below; every other error passes null, so the view must handle missing details.
            if (e is NonEligibleAgeToDonateException) {
                view.showErrorMessage("You must be at least 16 years old and under 81 years to create a donor profile.")
                view.hideLoading()
                return
            }

            view.hideLoading()
            view.onNextAvailableAppointmentDetailsObtained(null)
        }

        // Loading stays visible here and is hidden in onCompleted, so a stream that emits and then
        // completes hides it once, after the details arrive.
        override fun onNext(response: ReserveConfirmResponseModel) {
            view.onNextAvailableAppointmentDetailsObtained(response)
        }

        override fun onCompleted() {
            view.hideLoading()
        }
    }

}
