package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import nz.co.lanvivio.infrastructure.data.network.GetStockLevelsResponse
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

import retrofit2.Response

import rx.Observable

class GetStockLevelsUseCase(
    private val apiAdapter: PublicAdapter,
    executionThread: ExecutionThread,
    clientSession: ClientSession
) : NetworkUseCase<Void, GetStockLevelsResponse>(executionThread, clientSession) {
    override fun buildUseCaseObservable(arg: Void?): Observable<Response<GetStockLevelsResponse>> {
        // A full URL is passed here rather than a path relative to the adapter's base;
        // donor.api.base swaps its host as it does the adapters' base.
        return apiAdapter.getStockLevels(System.getProperty("donor.api.base", "https://donorapi.example/") + "api/Info/StockLevels")
    }

    /**
     * Left empty: stock levels are not cached, so every result comes straight from the request.
     */
    override fun mapAction(arg: GetStockLevelsResponse) {
        // Nothing is stored locally for stock levels
    }
}
