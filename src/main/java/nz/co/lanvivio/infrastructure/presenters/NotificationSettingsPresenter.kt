/*
 * Loads and saves the device's notification settings for a view, trying the update use case first
 * and falling back to the get use case. A load shows loading and runs the update use case. A
 * non-null result goes to the view as strings, while a null result or an error runs the get use
 * case instead. A save runs the set use case, then reads the settings again through the get use
 * case, whether the save worked or failed. destroy() unsubscribes all three use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.NotificationSettingsView
import rx.Subscriber

class NotificationSettingsPresenter : Presenter<NotificationSettingsView>() {

    private val updateNotificationSettingsUseCase by injector.instance<NetworkUseCase<Void, ArrayList<Int>>>("UpdateNotificationSettingsUseCase")
    private val getNotificationSettingsUseCase by injector.instance<UseCase<Void, List<String>>>("GetNotificationSettingsUseCase")
    private val setNotificationSettingsUseCase by injector.instance<NetworkUseCase<List<String>, Any>>("SetNotificationSettingsUseCase")

    override fun destroy() {
        updateNotificationSettingsUseCase.unsubscribe()
        setNotificationSettingsUseCase.unsubscribe()
        getNotificationSettingsUseCase.unsubscribe()
    }

    /**
     * Shows loading, which UpdateNotificationSettingsSubscriber hides when the call completes or
     * fails.
     */
    fun getNotificationSettingsForDevice() {
        view.showLoading()
        updateNotificationSettingsUseCase.execute(UpdateNotificationSettingsSubscriber())
    }

    fun setNotificationSettingsForDevice(list: ArrayList<String>) {
        view.showLoading()
        setNotificationSettingsUseCase.execute(SetNotificationSettingsSubscriber(), list)
    }

    private inner class UpdateNotificationSettingsSubscriber : Subscriber<ArrayList<Int>>() {

        override fun onCompleted() {
            view.hideLoading()
        }

        /**
         * For example, [1, 3] reaches the view as ["1", "3"]. A null means no list was delivered,
         * so the settings come from the get use case instead.
         */
        override fun onNext(response: ArrayList<Int>?) {
            if (response != null) {
                view.onNotificationSettingsReceived(response.map { it.toString() })
            } else {
                getNotificationSettingsUseCase.execute(GetNotificationSettingsSubscriber())
            }
        }

        /**
         * Shows the error message but still runs the get use case, so the view can get settings
         * despite the failure.
         */
        override fun onError(e: Throwable) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
            getNotificationSettingsUseCase.execute(GetNotificationSettingsSubscriber())

        }
    }

    /**
     * Only passes the list on. It never hides loading, and errors are ignored.
     */
    private inner class GetNotificationSettingsSubscriber : Subscriber<List<String>>() {
        override fun onCompleted() {}

        override fun onError(e: Throwable) {}

        override fun onNext(response: List<String>) {
            view.onNotificationSettingsReceived(response)
        }

    }

    private inner class SetNotificationSettingsSubscriber : Subscriber<Any>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")

            getNotificationSettingsUseCase.execute(GetNotificationSettingsSubscriber())
        }

        /**
         * The set call's result is ignored. The settings are read again so the view shows them
         * after saving.
         */
        override fun onNext(res: Any?) {
            getNotificationSettingsUseCase.execute(GetNotificationSettingsSubscriber())
        }

    }
}
