/*
 * Loads sites matching a DBFlow Condition into a locations list view, with at most one load in
 * flight at a time. The use case comes from the view's Kodein, so initialize() must run first.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.raizlabs.android.dbflow.sql.language.Condition
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.LocationsListView
import rx.Subscriber
import java.util.ArrayList

class SitesListPresenter : Presenter<LocationsListView>() {

    val getSitesListUseCase:
            UseCase<Condition, ArrayList<LocationViewModel>> by injector.instance(tag = "GetSitesListUseCase")

    private var isLoading = false

    override fun destroy() {
        getSitesListUseCase.unsubscribe()
    }

    fun getSitesList(condition: Condition) {
        // While a load is running, further calls are ignored, not queued, so their condition is
        // lost. isLoading is cleared only by the subscriber's completion or error.
        if (!isLoading) {
            isLoading = true
            view.showLoading()
            getSitesListUseCase.execute(GetSitesListSubscriber(), condition)
        }
    }

    private inner class GetSitesListSubscriber : Subscriber<ArrayList<LocationViewModel>>() {

        override fun onCompleted() {
            view.hideLoading()
            isLoading = false
        }

        override fun onNext(results: ArrayList<LocationViewModel>) {
            (view as LocationsListView).populateAdapter(results)
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            isLoading = false
        }
    }
}
