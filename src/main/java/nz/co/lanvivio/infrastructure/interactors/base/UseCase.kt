package nz.co.lanvivio.infrastructure.interactors.base

import nz.co.lanvivio.infrastructure.executors.ExecutionThread

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.subscriptions.Subscriptions

/**
 * Base class for a interactUseCase. Operates with an Observable which can be executed from a background thread returning a response for UI thread.
 * In -> Type to define the input parameter
 * Out -> Type to define the output of this use case.
 */
abstract class UseCase<in In, Out>(private val executionThread: ExecutionThread) {
    /**
     * Starts empty, so unsubscribe() before execute does nothing. Each execute overwrites it, so
     * unsubscribe() only cancels the most recent run.
     */
    private var subscription: Subscription = Subscriptions.empty()

    /**
     * Builds an {@link Observable} which will be used when executing the current {@link UseCase}.
     */
    abstract fun buildUseCaseObservable(parameter: In?): Observable<Out>

    fun execute(useCaseSubscriber: Subscriber<Out>) {
        execute(useCaseSubscriber,null)
    }

    /**
     * The work runs on subscribeThread, and the subscriber's callbacks come on observerThread.
     */
    fun execute(useCaseSubscriber: Subscriber<Out>, parameter: In?) {
        subscription = buildUseCaseObservable(parameter)
                .subscribeOn(executionThread.subscribeThread)
                .observeOn(executionThread.observerThread)
                .subscribe(useCaseSubscriber)
    }

    fun unsubscribe() {
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
    }
}
