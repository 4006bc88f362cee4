/*
 * Requests the wallet donor card, serialises the reply body to a JSON string and wraps it in a new
 * successful Response. An unsuccessful HTTP reply becomes an error in the stream instead.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import com.google.gson.Gson
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import retrofit2.Response
import rx.Observable

/**
 * Fetches the wallet donor card and passes it on as a JSON string.
 */
class AddDonorCardToWalletUseCase(private val apiAdapter: PrivateAdapter,
                                  executionThread: ExecutionThread, clientSession: ClientSession)
    : NetworkUseCase<Void, String>(executionThread, clientSession) {

    override fun buildUseCaseObservable(unused: Void?): Observable<Response<String>> {
        return apiAdapter.getWalletDonorCard()
                .map { model ->
                    if (!model.isSuccessful) {
                        // A failed reply is thrown as an exception that carries the raw error body
                        // text, so subscribers get an Observable error rather than a failed
                        // Response.
                        throw IllegalStateException(model.errorBody()?.string())
                    }
                    // A new Gson instance serialises the body on each call, and Retrofit's
                    // Response.success builds a fresh 200 response around the JSON text.
                    Response.success(Gson().toJson(model.body()))
                }
    }

    /**
     * Left empty, so nothing from the JSON result is stored.
     */
    override fun mapAction(arg: String) {
    }
}
