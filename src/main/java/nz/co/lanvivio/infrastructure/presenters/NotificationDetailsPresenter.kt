/*
 * Deletes notifications by id through a network use case and reports back to the view: any
 * emission calls onNotificationsDeleted, while an error shows a generic server message.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.ui.views.NotificationDetailsView

import rx.Subscriber

class NotificationDetailsPresenter : ActivityPresenter<NotificationDetailsView>() {
    private val deleteNotificationsUseCase:
            NetworkUseCase<Array<Map<String, String>>, Any>
            by injector.instance("DeleteNotificationsUseCase")

    fun deleteNotifications(notificationCentreIDs: Array<String>) {
        // Each id becomes its own single-entry map keyed "notificationCentreID", so two ids give
        // an array of two maps; an empty input still runs the use case with an empty array.
        val requestBody = mutableListOf<Map<String, String>>()
        notificationCentreIDs.forEach {
            requestBody.add(mapOf(Pair("notificationCentreID", it)))
        }
        deleteNotificationsUseCase.execute(DeleteNotificationsSubscriber(), requestBody.toTypedArray())
    }

    private inner class DeleteNotificationsSubscriber : Subscriber<Any>() {
        override fun onCompleted() {
        }

        override fun onError(e: Throwable?) {
            view.showErrorMessage(null, "Error connecting to server. Please try again later.")
        }

        /**
         * The response content is not inspected; any emission counts as success.
         */
        override fun onNext(response: Any) {
            view.onNotificationsDeleted()
        }
    }
}
