/*
 * Hosts the notification list fragment and acts as its callback, turning its requests into
 * navigator calls or custom-tab links. The fragment is looked up by id each time the list must
 * change: a new intent or a details result flagged as deleted reloads it, and the delete-all menu
 * item clears it. If the lookup finds nothing, the safe call skips the action. The fragment
 * controls whether delete-all is visible through setDeleteAllButton, which stores a flag and
 * invalidates the menu so onCreateOptionsMenu reads the flag again.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.presenters.NotificationCentrePresenter
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.ui.callbacks.NotificationCentreCallback
import nz.co.lanvivio.ui.fragments.NotificationCentreFragment

class NotificationCentreActivity : BaseMenuActivity(), NotificationCentreCallback {

    /**
     * This starts false, so no delete-all item shows until the fragment turns it on.
     */
    private var shouldShowDeleteAllButton: Boolean = false

    override val menuId = R.id.action_nav_notifications
    override val layoutRes = R.layout.activity_notification_centre
    override val screenName = "Notification_Centre"

    override val activityModule: Kodein.Module = Kodein.Module {
        // The binding uses provider, so each request builds a new presenter.
        bind<NotificationCentrePresenter>() with provider { NotificationCentrePresenter() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun openUrl(url: String) {
        openLinkInCustomTab(this, url)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later getIntent calls return this new one
        // rather than the launch intent.
        setIntent(intent)
        (fragmentManager.findFragmentById(R.id.notification_centre_fragment) as NotificationCentreFragment?)?.getNotifications()
    }

    override fun openNotificationDetails(item: NotificationHistoryViewModel,
        model: ReserveConfirmResponseModel?) {
        navigator.navigateToNotificationDetails(this, item, model,
            REQUEST_GO_TO_NOTIFICATION_DETAILS)
    }

    override fun openToAppointmentDetails(appointmentId: String, showBackground: Boolean) {
        navigator.navigateToMyAppointments(this, appointmentId, showBackground)
    }

    override fun openBooking() {
        navigator.navigateToBookAppointment(this, true)
    }

    override fun openBookingForLocation(model: LocationViewModel) {
        navigator.navigateToBookAppointmentFromNotificationCentre(this, model)
    }

    override fun openMilestoneDetails(milestoneIdentifier: MilestoneIdentifier) {
        // A milestone with an empty image URL opens nothing.
        if (milestoneIdentifier.milestoneImageUrl.isNotEmpty())
            navigator.navigateToMilestoneDetails(this, milestoneIdentifier)
    }

    override fun setDeleteAllButton(shouldShowDeleteAllButton: Boolean) {
        this.shouldShowDeleteAllButton = shouldShowDeleteAllButton
        // This makes the system call onCreateOptionsMenu again, which rebuilds the menu from the
        // updated flag.
        invalidateOptionsMenu()
    }

    override fun updateDrawerUi() {
        initDrawer()
    }

    override fun initDrawer() {
        super.initDrawer()
    }

    override fun doPostLogoutAction() {
        super.doPostLogoutAction()
        navigator.navigateToMain(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The list reloads only when the details screen was started with this request code,
        // returned RESULT_OK, and set the "notification_deleted" extra to true. A missing extra
        // reads as false.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GO_TO_NOTIFICATION_DETAILS) {
            if (data != null && data.getBooleanExtra("notification_deleted", false)) {
                (fragmentManager.findFragmentById(R.id.notification_centre_fragment) as NotificationCentreFragment?)?.getNotifications()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (shouldShowDeleteAllButton) {
            menuInflater.inflate(R.menu.notification_center_activity_right_menu, menu)
        }
        // This returns true even when nothing was inflated, so the menu is still shown, just
        // empty.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete_all -> {
                (fragmentManager.findFragmentById(R.id.notification_centre_fragment) as NotificationCentreFragment?)?.deleteAllNotifications()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * This is the request code passed to navigateToNotificationDetails and checked in
         * onActivityResult.
         */
        private const val REQUEST_GO_TO_NOTIFICATION_DETAILS = 101
    }
}
