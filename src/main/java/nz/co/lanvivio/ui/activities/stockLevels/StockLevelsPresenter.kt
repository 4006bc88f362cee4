/*
 * Fetches stock levels over the network and passes them to a StockLevelsView as one view model.
 * getStockLevels shows loading and runs the use case with a GetStockLevelsSubscriber. That
 * subscriber hides loading on completion or on error, and on error it also shows a fixed message.
 * On each response, buildDataForView maps the network fields into view models, putting empty
 * strings and zeros in place of missing values.
 */
package nz.co.lanvivio.ui.activities.stockLevels

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.network.GetStockLevelsResponse
import nz.co.lanvivio.infrastructure.data.view.StockLevelViewDataModel
import nz.co.lanvivio.infrastructure.data.view.StockLevelsBloodDataModel
import nz.co.lanvivio.infrastructure.data.view.StockLevelsPlasmaDataModel
import nz.co.lanvivio.infrastructure.data.view.StockLevelsViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.presenters.ActivityPresenter
import nz.co.lanvivio.ui.views.StockLevelsView
import rx.Subscriber

class StockLevelsPresenter : ActivityPresenter<StockLevelsView>() {

    /**
     * Resolved lazily from the Kodein injector by its tag. The Void input type means the call
     * takes no parameters.
     */
    private val getStockLevelsUseCase : NetworkUseCase<Void, GetStockLevelsResponse> by injector.instance<NetworkUseCase<Void, GetStockLevelsResponse>>("GetStockLevelsUseCase")

    fun getStockLevels() {
        view.showLoading()
        getStockLevelsUseCase.execute(GetStockLevelsSubscriber())
    }

    /**
     * Declared inner so it can reach the presenter's view.
     */
    private inner class GetStockLevelsSubscriber : Subscriber<GetStockLevelsResponse>() {

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        override fun onNext(response: GetStockLevelsResponse?) {
            // A null response leaves the view unchanged.
            response?.let {
                view.setStockLevels(buildDataForView(it))
            }
        }
    }

    private fun buildDataForView(response: GetStockLevelsResponse) : StockLevelsViewModel {
        val stockLevelsBloodDataModelList =  mutableListOf<StockLevelViewDataModel>()
        // A missing blood list gives an empty list.
        response.bloodStockLevel?.forEach {
            stockLevelsBloodDataModelList.add(
                StockLevelViewDataModel(
                    bloodType = it.bloodType ?: "",
                    currentStockLevel = it.currentStockLevel ?: 0,
                    numberOfDays = it.numberOfDays ?: 0
                )
            )
        }

        val stockLevelsBloodDataModel = StockLevelsBloodDataModel(stockLevelsBloodDataModelList)

        // A null plasmaStockLevel gives empty dates and zero levels, which the plasma fragment
        // shows as blank date labels and a 20dp indicator.
        val stockLevelsPlasmaDataModel = response.plasmaStockLevel.let {
            StockLevelsPlasmaDataModel(
                it?.startDate ?: "",
                it?.currentDate ?: "",
                it?.endDate ?: "",
                it?.currentStockLevel ?: 0,
                it?.targetStockLevel ?: 0
            )
        }

        return StockLevelsViewModel(stockLevelsBloodDataModel, stockLevelsPlasmaDataModel)

    }
}
