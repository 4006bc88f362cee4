/*
 * Drives a locations list view through two use cases, one for city search and one for a suburb
 * check. Each public call shows the loading indicator, then executes its use case with the query
 * and a new subscriber. That subscriber's onNext either fills the list or navigates; onCompleted
 * or onError hides the indicator, and onError also shows a fixed connection message. destroy
 * unsubscribes both use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.LocationsListView

import rx.Subscriber

class CitiesListPresenter: Presenter<LocationsListView>() {

    val getCitiesListUseCase: UseCase<String, ArrayList<LocationViewModel>> by injector.instance("GetCitiesListUseCase")

    val getSuburbsListUseCase: UseCase<String, ArrayList<LocationViewModel>> by injector.instance("GetSuburbsListUseCase")

    override fun destroy() {
        getCitiesListUseCase.unsubscribe()
        getSuburbsListUseCase.unsubscribe()
    }

    fun getCitiesList(query: String?) {
        view.showLoading()
        getCitiesListUseCase.execute(GetCitiesListSubscriber(), query)
    }

    fun checkForSuburbs(query: String?) {
        view.showLoading()
        // The query goes both to the use case and into the subscriber, so the next screen receives
        // the same text that was checked.
        getSuburbsListUseCase.execute(CheckSuburbsListSubscriber(query), query)
    }

    private inner class GetCitiesListSubscriber: Subscriber<ArrayList<LocationViewModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<LocationViewModel>) {
            view.populateAdapter(results)
        }

        override fun onError(e: Throwable?) {
            view.showErrorMessage("Error connecting to server. Please try again later.")
            view.hideLoading()
        }

    }

    inner class CheckSuburbsListSubscriber(private val argument: String?): Subscriber<ArrayList<LocationViewModel>>() {

        override fun onError(e: Throwable?) {
            view.showErrorMessage("Error connecting to server. Please try again later.")
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<LocationViewModel>) {
            // An empty result sends true, for example when a city has no suburbs, and the view
            // chooses where to go; the results themselves are not passed on.
            view.goToNextScreen(results.isEmpty(), argument)
        }

        override fun onCompleted() {
            view.hideLoading()
        }

    }

}
