package nz.co.lanvivio.infrastructure.interactors.base

import nz.co.lanvivio.NonEligibleAgeToDonateException
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.network.session.ClientSession

import retrofit2.Response

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.subscriptions.Subscriptions

/**
 * Base class for a interactUseCase. Operates with an Observable which can be executed from a background thread returning a response for UI thread.
 * In -> Type to define the input parameter
 * Out -> Type to define the output of this use case.
 */
abstract class NetworkUseCase<in In, Out>(private val executionThread: ExecutionThread,
                                                 val clientSession: ClientSession) {
    /**
     * Starts empty, so unsubscribe() before any execute does nothing. Each execute replaces it, so
     * only the latest run can be cancelled.
     */
    private var subscription: Subscription = Subscriptions.empty()

    /**
     * Builds an {@link Observable} which will be used when executing the current {@link NetworkUseCase}.
     */
    abstract fun buildUseCaseObservable(parameter: In?): Observable<Response<Out>>

    abstract fun mapAction(out: Out)

    fun execute(useCaseSubscriber: Subscriber<Out>) {
        execute(useCaseSubscriber, null)
    }

    fun execute(useCaseSubscriber: Subscriber<Out>, parameter: In?) {
        subscription= buildUseCaseObservable(parameter).subscribeOn(executionThread.subscribeThread)
                .observeOn(executionThread.observerThread)
                .map { t ->
                    var output: Out?=null
                    // This map follows observeOn, so it runs on observerThread. Only 200 and 304
                    // take the body and call mapAction. 400, 409 and 401 go to clientSession and
                    // emit null. Any other code fails the stream.
                    when (t.code()) {
                        200,304 -> {
                            output=t.body()
                            mapAction(output as Out)
                        }
                        400, 409 -> clientSession.handleBadRequest(t.code(), t.errorBody())
                        500 -> {
                            val data = t.errorBody().string()
                            // A 500 whose body mentions both age limits becomes
                            // NonEligibleAgeToDonateException. Any other 500 becomes
                            // UnsupportedOperationException.
                            if (data != null && data.contains("16 years") && data.contains("81 years")) throw NonEligibleAgeToDonateException("Empty")
                            else throw UnsupportedOperationException()
                        }
                        401 -> { clientSession.onSessionExpired()}
                        else -> throw UnsupportedOperationException()
                    }
                    output
                }.subscribe(useCaseSubscriber)

    }

    fun unsubscribe() {
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }
}
