/*
 * Drives a booking screen: it refreshes donation locations and then looks up one site, and it
 * confirms a reserved appointment either on its own or together with a contact update. Each public
 * call shows loading on the view and runs an injected use case with an inner Subscriber, which
 * hides loading and then either passes the result to the view or shows an error. The site id is
 * stored before the refresh starts and is read once the refresh emits. Both booking paths first
 * check that the reservation time saved in SharedPreferences is less than ten minutes old, and
 * destroy unsubscribes all four use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.NonEligibleAgeToDonateException
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateAccountAndBookAppointmentRequestModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getAppointmentReservedAtMilliseconds
import nz.co.lanvivio.ui.views.BookAppointmentView

import rx.Subscriber

class BookAppointmentPresenter(private val sharedPrefs: SharedPreferences) : Presenter<BookAppointmentView>() {

    private val getDonationLocationByIdUseCase: UseCase<String, LocationViewModel>
            by injector.instance(tag = "GetDonationLocationByIdUseCase")

    private val updateLocationsUseCase: UseCase<Void, Void>
            by injector.instance(tag = "UpdateLocationsUseCase")

    private val bookAppointmentUseCase: NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>
            by injector.instance(tag = "BookAppointmentUseCase")

    private val updateContactAndBookAppointmentUseCase: NetworkUseCase<UpdateAccountAndBookAppointmentRequestModel, ReserveConfirmResponseModel>
            by injector.instance(tag = "UpdateContactAndBookAppointmentUseCase")

    /**
     * Stays empty until getDonationLocationById sets it; UpdateLocationsSubscriber.onNext reads
     * it, so the lookup uses the most recently requested id.
     */
    private var siteId: String = ""

    override fun destroy() {
        getDonationLocationByIdUseCase.unsubscribe()
        updateLocationsUseCase.unsubscribe()
        bookAppointmentUseCase.unsubscribe()
        updateContactAndBookAppointmentUseCase.unsubscribe()
    }

    /**
     * The work runs in sequence: the location refresh runs first, and its onNext starts the by-id
     * lookup with the stored siteId.
     */
    fun getDonationLocationById(siteId: String) {
        this.siteId = siteId
        view.showLoading()
        updateLocationsUseCase.execute(UpdateLocationsSubscriber())
    }

    /**
     * appointmentDateTime must be a non-null String, or the cast throws before any request is
     * sent. The optional model adds only its appointmentID, and null is sent when model is null.
     */
    fun doBooking(reservedAppointment: ReserveConfirmResponseViewModel, model: ReserveConfirmResponseViewModel?) {
        if (!canConfirmAppointment()) {
            view.showCannotConfirmAppointmentError()
            return
        }

        view.showLoading()
        bookAppointmentUseCase.execute(BookingSubscriber(), ReserveConfirmRequestModel(
                reservedAppointment.appointmentDateTime as String,
                reservedAppointment.donationSiteID,
                reservedAppointment.donationType,
                reservedAppointment.appointmentID,
                model?.appointmentID
        ))
    }

    /**
     * Builds the same request as doBooking, then wraps it with the email opt-in flag so the
     * account update and the booking go out as one call.
     */
    fun doUpdateContactAndBooking(reservedAppointment: ReserveConfirmResponseViewModel, model: ReserveConfirmResponseViewModel?, isEmailOptIn: Boolean) {
        if (!canConfirmAppointment()) {
            view.showCannotConfirmAppointmentError()
            return
        }

        view.showLoading()

        val confirmReserveRequestModel = ReserveConfirmRequestModel(
                reservedAppointment.appointmentDateTime as String,
                reservedAppointment.donationSiteID,
                reservedAppointment.donationType,
                reservedAppointment.appointmentID,
                model?.appointmentID
        )

        val updateAccountAndBookAppointmentModel = UpdateAccountAndBookAppointmentRequestModel(confirmReserveRequestModel, isEmailOptIn)

        updateContactAndBookAppointmentUseCase.execute(UpdateAccountAndBookAppointmentSubscriber(), updateAccountAndBookAppointmentModel)
    }

    /**
     * Compares elapsed time with the ten-minute limit. For example, reserved at 1,000,000 ms and
     * now 1,500,000 gives 500,000, which is below 600,000, so it returns true; now 1,700,000 gives
     * 700,000, so it returns false. A saved time later than now gives a negative difference and
     * passes.
     */
    private fun canConfirmAppointment(): Boolean {
        val appointmentReservedAtMilliseconds = getAppointmentReservedAtMilliseconds(sharedPrefs)
        val nowInMilliSeconds = System.currentTimeMillis()

        val differenceInMilliSeconds = nowInMilliSeconds - appointmentReservedAtMilliseconds

        return differenceInMilliSeconds < TEN_MINTUES_IN_MILLISECONDS
    }

    private inner class UpdateLocationsSubscriber : Subscriber<Void>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        /**
         * Completing the refresh is what starts the by-id lookup; on error, no lookup happens.
         */
        override fun onNext(v: Void?) {
            getDonationLocationByIdUseCase.execute(GetLocationByIdSubscriber(), siteId)
        }
    }

    private inner class GetLocationByIdSubscriber : Subscriber<LocationViewModel>() {
        /**
         * Does nothing here, because onNext and onError already hide loading.
         */
        override fun onCompleted() {
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage(e?.message ?: "Error connecting to server. Please try again later.")
        }

        override fun onNext(model: LocationViewModel?) {
            view.hideLoading()
            view.setDonorLocation(model)
        }
    }

    private inner class BookingSubscriber : Subscriber<ReserveConfirmResponseModel>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            // An age-eligibility failure gets its own message; every other error shows the generic
            // connection message.
            if (e is NonEligibleAgeToDonateException) {
                view.showErrorMessage("You must be at least 16 years old and under 81 years to create a donor profile.")
                view.hideLoading()
                return
            }
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        /**
         * A null model navigates nowhere, and loading is hidden in onCompleted instead.
         */
        override fun onNext(model: ReserveConfirmResponseModel?) {
            model?.let {
                view.goToAppointmentDetails(ReserveConfirmResponseViewModel.mapFromLocal(model))
            }
        }
    }

    private inner class UpdateAccountAndBookAppointmentSubscriber : Subscriber<ReserveConfirmResponseModel>() {

        /**
         * Does nothing here, because this subscriber hides loading in onNext and onError.
         */
        override fun onCompleted() {

        }

        /**
         * Loading is hidden even when the model is null, so the screen does not stay in a loading
         * state after an empty result.
         */
        override fun onNext(model: ReserveConfirmResponseModel?) {
            model?.let {
                view.goToAppointmentDetails(ReserveConfirmResponseViewModel.mapFromLocal(model))
            }

            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            if (e is NonEligibleAgeToDonateException) {
                view.showErrorMessage("You must be at least 16 years old and under 81 years to create a donor profile.")
                view.hideLoading()
                return
            }
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }
    }

    companion object {
        // A reserved appointment can only be confirmed within this time after reserving it
        private const val TEN_MINTUES_IN_MILLISECONDS = 600000L
    }
}
