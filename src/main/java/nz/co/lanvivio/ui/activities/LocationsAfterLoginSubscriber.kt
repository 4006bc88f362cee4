package nz.co.lanvivio.ui.activities

import rx.Subscriber

/**
 * Reports true on each emission and false on error; a stream that completes without emitting never
 * calls onSuccess.
 */
internal class LocationsAfterLoginSubscriber(private val onSuccess: (Boolean) -> Unit) : Subscriber<Void>() {
    override fun onCompleted() {
        // nothing to do on completed
    }

    override fun onError(e: Throwable) {
        // notify that fetching locations failed
        onSuccess(false)
    }

    override fun onNext(v: Void?) {
        // notify that fetching locations succeeded
        onSuccess(true)
    }
}
