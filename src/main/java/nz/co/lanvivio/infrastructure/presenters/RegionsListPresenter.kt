/*
 * Drives a locations list view through two use cases. getRegionsList shows loading and hands the
 * regions to the view's adapter. checkForCities asks for a region's cities but only tells the view
 * whether that list is empty. Both use cases are looked up through the injector, so initialize()
 * must run before either method or destroy() is called.
 */
package nz.co.lanvivio.infrastructure.presenters

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.LocationsListView
import rx.Subscriber
import java.util.ArrayList

class RegionsListPresenter : Presenter<LocationsListView>() {

    val getRegionsListUseCase:
            UseCase<Void, ArrayList<LocationViewModel>> by injector.instance(tag = "GetRegionsListUseCase")

    val getCitiesListUseCase:
            UseCase<String, ArrayList<LocationViewModel>> by injector.instance(tag = "GetCitiesListUseCase")

    override fun destroy() {
        getRegionsListUseCase.unsubscribe()
        getCitiesListUseCase.unsubscribe()
    }

    fun getRegionsList() {
        view.showLoading()
        getRegionsListUseCase.execute(GetRegionsListSubscriber())
    }

    fun checkForCities(region: String?) {
        view.showLoading()
        getCitiesListUseCase.execute(CheckCitiesListSubscriber(region), region)
    }

    private inner class GetRegionsListSubscriber: Subscriber<ArrayList<LocationViewModel>>() {

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<LocationViewModel>) {
            (view as LocationsListView).populateAdapter(results)
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
        }

    }

    inner class CheckCitiesListSubscriber(private val region: String?): Subscriber<ArrayList<LocationViewModel>>() {

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<LocationViewModel>) {
            // The view gets true when the region has no cities: an empty list for the region gives
            // goToNextScreen(true, region). The list itself is never shown.
            view.goToNextScreen(results.isEmpty(), region)
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
        }

    }
}
