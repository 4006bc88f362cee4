/*
 * Fetches appointments with a network update use case, then reads the stored list through a second
 * use case, whose result fills the view. Every fetch goes through getAppointments, reached from a
 * manual refresh or from a restored connection. A successful update always reads the stored list.
 * A failed one retries on a Handler, and once the shared apiCallAttempt counter reaches three it
 * shows an error and reads the stored list anyway.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences
import android.os.Handler
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getLastAppointmentListFetchAttemptTimestamp
import nz.co.lanvivio.ui.views.MyAppointmentsView
import rx.Subscriber
import java.util.ArrayList
import java.util.Calendar

class MyAppointmentsPresenter(private val sharedPrefs: SharedPreferences) : Presenter<MyAppointmentsView>() {

    val updateMyAppointmentsUseCase: NetworkUseCase<Void, ArrayList<ReserveConfirmResponseModel>> by injector.instance("UpdateMyAppointmentsUseCase")
    val getMyAppointmentsUseCase: UseCase<Void, ArrayList<ReserveConfirmResponseViewModel>> by injector.instance("GetMyAppointmentsUseCase")
    /**
     * Handler() with no Looper argument binds to the thread that first touches this property, so
     * that must be a thread with a Looper.
     */
    private val retryHandler by lazy { Handler() }
    private var apiCallAttempt = 0

    fun getAppointments() {
        // Counts consecutive attempts. It is reset in onNext and once retries run out, so retries
        // after errors keep adding to it.
        apiCallAttempt++
        view.showLoading()
        updateMyAppointmentsUseCase.execute(MyAppointmentsSubscriber())
    }

    fun onInternetConnectionRestored() {
        // A null timestamp means no attempt is on record, so a fetch is always started.
        val lastAppointmentListFetchAttemptTimestamp = getLastAppointmentListFetchAttemptTimestamp(sharedPrefs)

        var isAppointmentListFetchNeeded = lastAppointmentListFetchAttemptTimestamp == null

        if (lastAppointmentListFetchAttemptTimestamp != null) {
            val calendar = Calendar.getInstance()
            calendar.time = lastAppointmentListFetchAttemptTimestamp
            calendar.timeInMillis += 10000
            val timestampPlusTenSeconds = calendar.time
            var currentTimestamp = Calendar.getInstance().time;

            // Example: last attempt at second 0, now second 7 gives false and no fetch; now second
            // 10 or later gives true.
            isAppointmentListFetchNeeded = currentTimestamp.time >= timestampPlusTenSeconds.time
        }

        if (isAppointmentListFetchNeeded) {
            getAppointments()
        }
    }

    fun onDataRefreshRequested() {
        getAppointments()
    }

    private inner class MyAppointmentsSubscriber : Subscriber<ArrayList<ReserveConfirmResponseModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        /**
         * The network response itself is ignored; the view is filled only from the stored list
         * read by getMyAppointmentsUseCase.
         */
        override fun onNext(response: ArrayList<ReserveConfirmResponseModel>) {
            apiCallAttempt = 0
            getMyAppointmentsUseCase.execute(GetMyAppointmentsSubscriber())
        }

        override fun onError(e: Throwable?) {
            // Retry after three seconds while online, up to three attempts; then fall back to stored appointments
            if (apiCallAttempt < 3) {
                // Trace: the first call sets the count to 1 and an error retries; the retry sets 2
                // and retries; the third sets 3, and 3 < 3 is false, so the else branch runs.
                retryHandler.postDelayed({
                    // If offline when the delay ends, nothing is retried and loading is hidden;
                    // onInternetConnectionRestored starts the next fetch.
                    if (view.hasInternetConnection()) {
                        // Unsubscribes the use case before getAppointments executes it again with
                        // a new subscriber.
                        updateMyAppointmentsUseCase.unsubscribe()

                        getAppointments()
                    } else {
                        apiCallAttempt = 0
                        view.hideLoading()
                    }
                }, 3000)
            } else {
                // Drops any retry still queued, so no fetch starts after the fallback.
                retryHandler.removeCallbacksAndMessages(null)
                apiCallAttempt = 0
                view.hideLoading()
                view.requestServerErrorBanner()
                view.showErrorMessage("Error connecting to server. Please try again later.")
                // Stored appointments are still shown after the error.
                getMyAppointmentsUseCase.execute(GetMyAppointmentsSubscriber())
            }
        }
    }

    private inner class GetMyAppointmentsSubscriber : Subscriber<ArrayList<ReserveConfirmResponseViewModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<ReserveConfirmResponseViewModel>) {
            view.populateAdapter(results)
        }

        /**
         * On a read failure only the spinner is cleared and the current list stays.
         */
        override fun onError(e: Throwable?) {
            view.hideLoading()
        }
    }

    /**
     * Also clears queued retries, so no delayed callback reaches the view after destroy.
     */
    override fun destroy() {
        updateMyAppointmentsUseCase.unsubscribe()
        getMyAppointmentsUseCase.unsubscribe()
        retryHandler.removeCallbacksAndMessages(null)
    }
}
