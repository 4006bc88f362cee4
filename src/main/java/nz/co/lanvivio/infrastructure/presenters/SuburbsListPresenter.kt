/*
 * Loads suburbs matching a search term into a location list view, showing a loading state around
 * each request; destroy unsubscribes the use case.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import java.util.ArrayList
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.LocationsListView
import rx.Subscriber

class SuburbsListPresenter : Presenter<LocationsListView>() {

    val getSuburbsListUseCase: UseCase<String, ArrayList<LocationViewModel>> by injector.instance("GetSuburbsListUseCase")

    override fun destroy() {
        getSuburbsListUseCase.unsubscribe()
    }

    /**
     * A null term is passed to the use case unchanged.
     */
    fun getSuburbsList(searchTerm: String?) {
        view.showLoading()
        getSuburbsListUseCase.execute(GetSuburbsListSubscriber(), searchTerm)
    }

    inner class GetSuburbsListSubscriber : Subscriber<java.util.ArrayList<nz.co.lanvivio.infrastructure.data.view.LocationViewModel>>() {
        override fun onError(e: Throwable?) {
            // The error is dropped; only the loading indicator is hidden.
            view.hideLoading()
        }

        override fun onNext(suburbs: java.util.ArrayList<nz.co.lanvivio.infrastructure.data.view.LocationViewModel>) {
            // Each emitted list repopulates the adapter; loading stays visible until completion.
            view.populateAdapter(suburbs)
        }

        override fun onCompleted() {
            view.hideLoading()
        }
    }
}
