/*
 * Drives the notification centre view: each action shows loading as needed, runs an injected use
 * case, and an inner Rx subscriber reports the result back to the view. Refreshing runs a network
 * update first. On success it starts one location lookup per donation site, then reads the stored
 * histories into the adapter. On failure it shows an error but still reads the stored histories.
 * Locations arrive asynchronously into siteIdLocationMap, and destroy unsubscribes all six use
 * cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateNotificationRequestModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.NotificationCentreView
import rx.Subscriber

class NotificationCentrePresenter : Presenter<NotificationCentreView>() {

    private val updateNotificationHistoriesUseCase: NetworkUseCase<Void, ArrayList<NotificationHistoryModel>> by instance(tag = "UpdateNotificationHistories")
    private val getNotificationHistoriesUseCase: UseCase<Void, ArrayList<NotificationHistoryViewModel>> by instance(tag = "GetNotificationHistoriesUseCase")
    private val markNotificationHistoryUseCase: NetworkUseCase<UpdateNotificationRequestModel, Any> by instance(tag = "MarkNotificationHistoryUseCase")
    private val getDonationLocationByIdUseCase: UseCase<String, LocationViewModel> by instance(tag = "GetDonationLocationByIdUseCase")
    private val getAppointmentById: NetworkUseCase<String, ReserveConfirmResponseModel> by instance(tag = "GetAppointmentById")
    private val deleteNotificationsUseCase: NetworkUseCase<Array<Map<String,String>>, Any> by instance(tag = "DeleteNotificationsUseCase")

    /**
     * Site id to location cache; only GetLocationByIdSubscriber writes to it, and nothing in this
     * class removes entries.
     */
    private val siteIdLocationMap by lazy { HashMap<String,LocationViewModel>() }


    fun deleteNotifications(notificationCentreIDs: Array<String>){
        // Each id becomes a single-entry map keyed "notificationCentreID", e.g. ["a","b"] gives
        // [{notificationCentreID=a},{notificationCentreID=b}]; an empty array still shows loading
        // and sends an empty array.
        val idsMap = mutableListOf<Map<String,String>>()
        notificationCentreIDs.forEach { notificationId ->
            idsMap.add(mapOf("notificationCentreID" to notificationId))
        }
        view.showLoading()
        deleteNotificationsUseCase.execute(DeleteNotificationsSubscriber(), idsMap.toTypedArray())
    }

    /**
     * Unsubscribing every use case stops pending subscribers from calling into the view once the
     * presenter is destroyed.
     */
    override fun destroy() {
        updateNotificationHistoriesUseCase.unsubscribe()
        getNotificationHistoriesUseCase.unsubscribe()
        markNotificationHistoryUseCase.unsubscribe()
        getDonationLocationByIdUseCase.unsubscribe()
        getAppointmentById.unsubscribe()
        deleteNotificationsUseCase.unsubscribe()
    }

    /**
     * Loading is hidden by GetAppointmentByIdSubscriber in onNext or onError, not in onCompleted.
     */
    fun getAppointmentById(appointmentID: String){
        view.showLoading()
        getAppointmentById.execute(GetAppointmentByIdSubscriber(), appointmentID)
    }

    fun getNotifications() {
        view.showLoading()
        updateNotificationHistoriesUseCase.execute(UpdateNotificationsSubscriber())
    }

    /**
     * Only sets viewed to true and shows no loading; the drawer is refreshed whether the update
     * succeeds or fails.
     */
    fun onNotificationClicked(item: NotificationHistoryViewModel) {
        val request = UpdateNotificationRequestModel(notificationCentreId = item.notificationCentreId, viewed = true)
        markNotificationHistoryUseCase.execute(MarkNotificationSubscriber(), request)
    }

    /**
     * Returns null both for an unknown site and for a lookup that has not finished, failed or
     * produced a null model.
     */
    fun getLocationForSiteId(siteId: String): LocationViewModel?{
        if(siteIdLocationMap.containsKey(siteId)){
            return siteIdLocationMap[siteId]
        }
        return null
    }

    private inner class GetLocationByIdSubscriber(private val siteId: String): Subscriber<LocationViewModel>(){
        override fun onNext(model: LocationViewModel?) {
            // Null models and errors add no entry, so that site's location stays unavailable.
            if(null != model){ siteIdLocationMap[siteId] = model }
        }

        override fun onCompleted() { }
        override fun onError(e: Throwable) { }
    }


    private inner class UpdateNotificationsSubscriber : Subscriber<ArrayList<NotificationHistoryModel>>() {
        override fun onCompleted() {
            view.hideLoading()
        }

        /**
         * Runs when the network update delivers, before onCompleted hides loading.
         */
        override fun onNext(response: ArrayList<NotificationHistoryModel>) {
            // Look up the donation location of every notification that has a site
            val siteIDList = response.mapNotNull{ it.donationSiteId }
            // Duplicate site ids start duplicate lookups; the last one to deliver wins the map
            // entry.
            siteIDList.forEach { siteId ->
                getDonationLocationByIdUseCase.execute(
                        GetLocationByIdSubscriber(siteId),
                        siteId
                )
            }
            // Starts right after the lookups are started, not after they finish, so the adapter
            // can be populated before locations are cached.
            getNotificationHistoriesUseCase.execute(GetNotificationHistoriesSubscriber())
            view.updateDrawerUi()
        }

        override fun onError(e: Throwable) {

            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
            // Falls back to the stored histories so the list still shows after a failed update.
            getNotificationHistoriesUseCase.execute(GetNotificationHistoriesSubscriber())
            view.updateDrawerUi()
        }
    }

    /**
     * Hides loading on completion and on error, so loading can be hidden more than once during a
     * refresh.
     */
    private inner class GetNotificationHistoriesSubscriber : Subscriber<ArrayList<NotificationHistoryViewModel>>() {

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable) {
            view.hideLoading()
        }

        override fun onNext(results: ArrayList<NotificationHistoryViewModel>) {
            view.populateAdapter(results)
        }
    }


    private inner class MarkNotificationSubscriber: Subscriber<Any>(){

        override fun onCompleted() { view.updateDrawerUi() }

        override fun onError(e: Throwable?) { view.updateDrawerUi() }

        override fun onNext(o: Any?) { }
    }
    private inner class GetAppointmentByIdSubscriber: Subscriber<ReserveConfirmResponseModel>() {
        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        override fun onCompleted() { }

        /**
         * A null model hides loading without calling appointmentReady.
         */
        override fun onNext(model: ReserveConfirmResponseModel?) {
            view.hideLoading()
            if(model != null){
                view.appointmentReady(model)
            }

        }

    }
    private inner class DeleteNotificationsSubscriber: Subscriber<Any>(){
        override fun onError(e: Throwable?) {
            view.hideLoading()
            view.showErrorMessage("Error connecting to server. Please try again later.")
        }

        override fun onCompleted() { }

        /**
         * The deleted callback runs for each emitted item; the list itself is not reloaded here.
         */
        override fun onNext(response: Any) {
            view.hideLoading()
            view.onNotificationsDeleted()
        }

    }
}
