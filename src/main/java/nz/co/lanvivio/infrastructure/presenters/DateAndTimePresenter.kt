/*
 * Loads available date slots for a date-and-time view from one network use case. getAvailableDates
 * shows loading, then executes the use case with the request model and a new subscriber. That
 * subscriber hands each non-null list to the view, and on completion or error hides loading,
 * adding a fixed message on error. destroy unsubscribes the use case.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.AvailableDaysRequestModel
import nz.co.lanvivio.infrastructure.data.network.DateSlot
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.ui.views.DateAndTimeView

import rx.Subscriber

class DateAndTimePresenter: Presenter<DateAndTimeView>() {

    val getAvailableDatesUseCase: NetworkUseCase<AvailableDaysRequestModel, ArrayList<DateSlot>> by
                                    injector.instance("GetAvailableDatesUseCase")

    override fun destroy() {
        getAvailableDatesUseCase.unsubscribe()
    }

    fun getAvailableDates(location: LocationViewModel, availableDatesRequest: AvailableDaysRequestModel) {
        view.showLoading()
        getAvailableDatesUseCase.execute(GetAvailableDatesSubscriber(), availableDatesRequest)
    }

    private inner class GetAvailableDatesSubscriber: Subscriber<ArrayList<DateSlot>>(){

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(list: ArrayList<DateSlot>?) {
            // A null emission is dropped, so the view is not called for it.
            list?.let { view.showAvailableDates(it) }
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

    }

}
