/*
 * Shows the user's notification history in a swipeable list and opens the screen that fits each
 * notification's type. A Kodein module wires the use cases the presenter needs; the fragment
 * resolves the presenter lazily, initializes it with itself as the view and then asks it for
 * notifications. Results come back through the view methods: populateAdapter fills the adapter,
 * appointmentReady finishes a reminder lookup and onNotificationsDeleted reloads the list. All
 * navigation is passed to the host activity through NotificationCentreCallback, so it does nothing
 * when the activity does not implement that interface.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_notification_centre.*
import nz.co.lanvivio.R
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateNotificationRequestModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.DeleteNotificationsUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetAppointmentByIdUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.NotificationCentrePresenter
import nz.co.lanvivio.infrastructure.services.MyGcmListenerService
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.adapters.NotificationsAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnNotificationsListener
import nz.co.lanvivio.ui.callbacks.NotificationCentreCallback
import nz.co.lanvivio.ui.views.NotificationCentreView

/**
 * Each binding is tagged by name, so two bindings with the same generic type stay distinct.
 * Because they use provider, every retrieval builds a new use case rather than sharing one.
 */
internal val fragmentModule = Kodein.Module {

    bind<NetworkUseCase<Void, ArrayList<NotificationHistoryModel>>>("UpdateNotificationHistories") with provider(UpdateNotificationHistoryUseCaseProvider)

    bind<UseCase<Void, ArrayList<NotificationHistoryViewModel>>>("GetNotificationHistoriesUseCase") with provider(GetNotificationHistoriesUseCaseProvider)

    bind<NetworkUseCase<UpdateNotificationRequestModel, Any>>("MarkNotificationHistoryUseCase") with provider(MarkNotificationHistoryUseCaseProvider)

    bind<UseCase<String, LocationViewModel>>("GetDonationLocationByIdUseCase") with provider(GetDonationLocationByIdUseCaseProvider)

    // Builds the use case from the PrivateAdapter, ExecutionThread and ClientSession bound
    // elsewhere in the Kodein graph; resolution fails at retrieval time if any of them is not
    // bound.
    bind<NetworkUseCase<String, ReserveConfirmResponseModel>>("GetAppointmentById") with provider {
        val adapter: PrivateAdapter = instance()
        val thread: ExecutionThread = instance()
        val session: ClientSession = instance()
        GetAppointmentByIdUseCase(adapter, thread, session)
    }

    bind<NetworkUseCase<Array<Map<String, String>>, Any>>("DeleteNotificationsUseCase") with provider {
        val adapter: PrivateAdapter = instance()
        val thread: ExecutionThread = instance()
        val session: ClientSession = instance()
        DeleteNotificationsUseCase(adapter, thread, session)
    }
}

class NotificationCentreFragment : BaseFragment(), NotificationCentreView,
    OnNotificationsListener {
    /**
     * Points the fragment at the top-level module above, so its bindings are available to the
     * presenter lookup below.
     */
    override val fragmentModule = nz.co.lanvivio.ui.fragments.fragmentModule
    private var callback: NotificationCentreCallback? = null
    /**
     * Resolved on first access, which in the normal lifecycle is presenter.initialize in
     * onActivityCreated.
     */
    override val presenter: NotificationCentrePresenter by lazy { kodein.instance() }
    lateinit var notificationsAdapter: NotificationsAdapter
    /**
     * Holds the item whose appointment was last requested, so appointmentReady can pair the
     * fetched appointment with it.
     */
    private var tempNotificationHistoryViewModel: NotificationHistoryViewModel? = null


    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        // The callback is kept only if the activity implements the interface; otherwise every
        // callback?.call in this class is a no-op.
        if (context is NotificationCentreCallback) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so the fragment stops routing navigation to an activity it is no longer attached
        // to.
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onViewCreated attaches it to the list; reading the lateinit earlier
        // would throw.
        notificationsAdapter = NotificationsAdapter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(nz.co.lanvivio.app.R.layout.fragment_notification_centre, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Disables the pull gesture only; showLoading and hideLoading still drive the spinner.
        refresh_layout.isEnabled = false

        recyclerView.layoutManager =
            LinearLayoutManager(activity)

        // No drag directions and only left swipes, so rows can be swiped away but never reordered.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            private val deleteBackgroundColor = ContextCompat.getColor(activity, nz.co.lanvivio.app.R.color.mainColor1)
            private val deleteIcon: Int = R.drawable.ic_delete_white_24dp

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            // The decorator paints the coloured background and delete icon in the area uncovered
            // by a left swipe, then super draws the row at its offset dX.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                RecyclerViewSwipeDecorator.Builder(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
                    .addSwipeLeftBackgroundColor(deleteBackgroundColor)
                    .addSwipeLeftActionIcon(deleteIcon)
                    .create()
                    .decorate()

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                try {
                    // The position is captured before removal so the Cancel action can reinsert
                    // the same item at the same index.
                    val position = viewHolder.adapterPosition
                    val notificationHistoryViewModel = notificationsAdapter.removeItem(position)

                    // The timer receives the removed item and this fragment; the Cancel action
                    // stops it with cancel.
                    val timer = SwipeUndoTimer(notificationHistoryViewModel, this@NotificationCentreFragment)
                    timer.start()

                    Snackbar.make(viewHolder.itemView, "Notification Deleted", Snackbar.LENGTH_LONG)
                        .setDuration(3000)
                        .apply {
                            val snackbarActionTextView = this.view.findViewById<View>(nz.co.lanvivio.app.R.id.snackbar_action)
                                    as TextView
                            snackbarActionTextView.setTextColor(Color.WHITE)
                            // Cancel restores the row and stops the timer; failures are reported
                            // to Crashlytics as well as logged.
                            setAction(android.R.string.cancel) {
                                try {
                                    this@NotificationCentreFragment.notificationsAdapter.addItem(
                                        notificationHistoryViewModel,
                                        position
                                    )
                                    timer.cancel()

                                } catch (e: Exception) {
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    Log.e("NotificationsCentre", "onSwiped.snackBar Error: ${e.message}")
                                }
                            }
                        }
                        .show()
                } catch (ex: Exception) {
                    // Errors in the swipe itself are only logged, not reported to Crashlytics.
                    Log.e("NotificationsCentre: ", "Exception.onSwiped Error: ${ex.message}")
                }
            }
        }
        ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView)

        recyclerView.adapter = notificationsAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter must know its view before getNotifications, since results come back
        // through this fragment's view methods.
        presenter.initialize(this)
        getNotifications()
    }

    override fun showLoading() {
        // Posted so the change runs on the view's message queue, whichever thread the presenter
        // calls from.
        refresh_layout.post {
            refresh_layout.isRefreshing = true
        }
    }

    override fun hideLoading() {
        refresh_layout.post {
            refresh_layout.isRefreshing = false
        }
    }

    override fun onNotificationClicked(item: NotificationHistoryViewModel, position: Int) {

        // Only an item whose viewed is exactly false is updated and reported to the presenter;
        // navigation below happens on every click.
        if (item.viewed == false) {
            item.viewed = true
            notificationsAdapter.notifyItemChanged(position)

            // Mark the notification as viewed
            presenter.onNotificationClicked(item)
        }

        handleNavigation(item)
    }

    private fun handleNavigation(item: NotificationHistoryViewModel) {
        // Matching on the string form accepts the type id whatever its numeric or string type; ids
        // outside 1 to 8 open nothing.
        when (item.notificationTypeId.toString())
        {
            "1", "4" -> {
                if (item.appNavigateTo == "booking") {
                    callback?.openBooking()
                } else {
                    callback?.openNotificationDetails(item, null)
                }
            }

            "2" ->
            {
                // Type 2 fetches the appointment first; details open later in appointmentReady.
                // The webNavigateTo check only gates the request.
                item.webNavigateTo?.let {
                    openReminderNotificationDetails(item)
                }
            }

            "3" ->
            {
                item.donationSiteId?.let {
                    val location = presenter.getLocationForSiteId(it)
                    // As for the pushed notice, a site with no known location opens nothing.
                    if (location != null) callback?.openBookingForLocation(location)
                }
            }

            "5", "6" ->
            {
                item.webNavigateTo?.let {
                    callback?.openUrl(it)
                }
            }

            "7" ->
            {
                item.milestoneIdentifier?.let {
                    callback?.openMilestoneDetails(it)
                }
            }

            "8" ->
            {
                // For type 8 any value other than "booking" is treated as a URL.
                item.appNavigateTo?.let {
                    if (it == "booking") {
                        callback?.openBooking()
                    } else {
                        callback?.openUrl(it)
                    }
                }
            }
        }
    }

    override fun updateDrawerUi() {
        callback?.updateDrawerUi()
    }

    fun getNotifications()
    {
        presenter.getNotifications()
    }

    /**
     * Asks for confirmation, then sends the ids of every item currently in the adapter, in adapter
     * order; the list reloads when the presenter calls onNotificationsDeleted.
     */
    fun deleteAllNotifications()
    {
        showAlertDialog(activity,
            title = getString(nz.co.lanvivio.app.R.string.alert_delete_all_notifications_title),
            msg = getString(nz.co.lanvivio.app.R.string.alert_delete_all_notifications_message),
            positiveButtonLabel = getString(nz.co.lanvivio.app.R.string.alert_delete_all_notifications_ok),
            positiveActionCallback = {
                val notificationIds = mutableListOf<String>()
                notificationsAdapter.items.forEach { item -> notificationIds.add(item.notificationCentreId) }
                presenter.deleteNotifications(notificationIds.toTypedArray())
            },
            negativeButtonLabel = getString(nz.co.lanvivio.app.R.string.cancel),
            negativeActionCallback = {}
        ).show()
    }

    /**
     * Runs the action of the intent that launched the activity, comparing it against action
     * strings from resources; the first match wins and unknown actions do nothing. Called only
     * from populateAdapter once the intent's notification is found in the list.
     */
    private fun checkForNotificationAction(notification: NotificationHistoryViewModel)
    {
        activity?.let { activity ->
            when {
                activity.intent.action == activity.getString(nz.co.lanvivio.app.R.string.action_view_url) -> {
                    activity.intent.getStringExtra(MyGcmListenerService.NAVIGATE_TO)?.let {
                        callback?.openUrl(it)
                    }
                }
                activity.intent.action == activity.getString(nz.co.lanvivio.app.R.string.action_show_main) -> {
                    // With this action, only a navigate-to value of "booking" opens booking;
                    // anything else, including a missing extra, opens the notification's details.
                    if (activity.intent.getStringExtra(MyGcmListenerService.NAVIGATE_TO) == "booking") {
                        callback?.openBooking()
                    } else {
                        callback?.openNotificationDetails(notification, null)
                    }
                }
                activity.intent.action == activity.getString(nz.co.lanvivio.app.R.string.action_show_location) -> {
                    activity.intent.getStringExtra(MyGcmListenerService.DONATION_SITE_ID)?.let {
                        val location = presenter.getLocationForSiteId(it)
                        if (location != null) {
                            callback?.openBookingForLocation(location)
                        }
                    }
                }
                activity.intent.action == activity.getString(nz.co.lanvivio.app.R.string.action_show_app_details) -> {
                    activity.intent.getStringExtra(MyGcmListenerService.APPOINTMENT_ID)?.let {
                        callback?.openToAppointmentDetails(it, true)
                    }
                }
                activity.intent.action == activity.getString(nz.co.lanvivio.app.R.string.action_show_milestone_details) -> {
                    activity.intent.getParcelableExtra<MilestoneIdentifier>(MyGcmListenerService.MILESTONE_IDENTIFIER)?.let {
                        callback?.openMilestoneDetails(it)
                    }
                }
                activity.intent.action == activity.getString(nz.co.lanvivio.app.R.string.action_show_appointment_reminder_details) -> {
                    activity.intent.getParcelableExtra<NotificationHistoryViewModel>(MyGcmListenerService.NOTIFICATION_HISTORY_MODEL)?.let {
                        openReminderNotificationDetails(it)
                    }
                }
                else -> Unit // do nothing
            }
        }
    }

    /**
     * Stores the item, then requests its appointment; the presenter answers through
     * appointmentReady.
     */
    private fun openReminderNotificationDetails(item: NotificationHistoryViewModel)
    {
        tempNotificationHistoryViewModel = item
        presenter.getAppointmentById(item.appointmentId)
    }

    override fun populateAdapter(notifications: ArrayList<NotificationHistoryViewModel>) {

        // An empty list shows the empty-state label and disables the host's delete-all button; any
        // items enable it.
        if(notifications.isEmpty()) {
            no_results_text_view.visibility = View.VISIBLE
            callback?.setDeleteAllButton(false)
        }
        else {
            no_results_text_view.visibility = View.GONE
            callback?.setDeleteAllButton(true)
        }

        notificationsAdapter.setItems(notifications)

        // A notification id in the launching intent means the user arrived from a pushed notice.
        // It is matched by string comparison, so an intent value of "42" matches the item whose
        // notificationCentreId.toString() is "42".
        val notificationCentreId = activity.intent.getStringExtra(MyGcmListenerService.NOTIFICATION_CENTRE_ID)
        if(notificationCentreId != null)
        {
            val matchedNotification = notifications.firstOrNull { item ->
                item.notificationCentreId.toString() == notificationCentreId
            }
            if(matchedNotification != null)
            {
                matchedNotification.viewed = true
                // The index is taken from the list just passed to setItems, which is what the
                // adapter now shows.
                notificationsAdapter.notifyItemChanged(notifications.indexOf(matchedNotification))
                presenter.onNotificationClicked(matchedNotification)
                checkForNotificationAction(matchedNotification)
                // The extra is removed only after a match, so later reloads, such as the one after
                // deletion, do not replay the action; an unmatched id stays in the intent and is
                // retried on the next load.
                activity.intent.removeExtra(MyGcmListenerService.NOTIFICATION_CENTRE_ID)
            }

        }
    }

    override fun appointmentReady(appointment: ReserveConfirmResponseModel) {
        // Does nothing if no reminder lookup has been started.
        tempNotificationHistoryViewModel?.let {
            callback?.openNotificationDetails(it, appointment)
        }
    }

    override fun onNotificationsDeleted() {
        // Reloads from the presenter so the list, empty label and delete-all button reflect what
        // remains.
        getNotifications()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
