/*
 * Shows one notification passed in through the launching intent and offers actions that depend on
 * its type. In onPostCreate the presenter is initialised with the Kodein container, then the
 * title, age and text are filled in, and the type id decides which action panel is visible. Button
 * taps go to the navigator or a custom tab, and menu items share or delete. Deleting goes through
 * the presenter, which calls back onNotificationsDeleted so the activity can return a result and
 * close.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.DeleteNotificationsUseCase
import nz.co.lanvivio.infrastructure.presenters.NotificationDetailsPresenter
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.getDiffString
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.ui.views.NotificationDetailsView
import java.util.Date

class NotificationDetailsActivity: BaseActivity(), NotificationDetailsView, View.OnClickListener {
    override val screenName = "Notification_Details"
    /**
     * Binds the delete use case under the tag string, so a lookup must use the same tag; the
     * provider builds a new instance for each request.
     */
    override val activityModule = Kodein.Module {
        bind<NetworkUseCase<Array<Map<String,String>>,Any>>(tag = "DeleteNotificationsUseCase") with provider {
            DeleteNotificationsUseCase(instance(), instance(), instance())
        }
    }

    /**
     * Lazy, so it is only created on first use, and initialize in onPostCreate must run before
     * deleteNotifications is called.
     */
    private val presenter by lazy {
        NotificationDetailsPresenter()
    }

    override val layoutRes: Int get() {
        return R.layout.activity_notification_details
    }

    private lateinit var notificationDetails: NotificationHistoryViewModel
    /**
     * Only assigned when the appointment extra is present, so readers must check isInitialized
     * first, as onClick does.
     */
    private lateinit var appointmentItem: ReserveConfirmResponseModel

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        presenter.initialize(this, kodein)
        if (supportActionBar != null) {
            supportActionBar?.title = ""
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        // The notification extra is required: if it is missing, the non-null assertion throws and
        // the screen fails to open.
        notificationDetails = intent.getParcelableExtra("notification_details_extra")!!
        findViewById<TextView>(R.id.notification_title).text = notificationDetails.title
        // A null notification date falls back to the current time, so the age string is built from
        // now.
        findViewById<TextView>(R.id.notification_date).text = getDiffString(notificationDetails.notificationDate ?: Date())
        findViewById<TextView>(R.id.notification_text).text = notificationDetails.text

        // When an appointment extra is present, its reminder text replaces the notification text
        // set just above.
        intent.getParcelableExtra<ReserveConfirmResponseModel>("appointment_item_extra")?.also {
            appointmentItem = it

            // Parses the ISO-style stored value and reformats it with weekday, month name and
            // 12-hour time. A null date time gives an empty string, so the sentence then reads "on
            // at".
            val donationDateFormated = it.appointmentDateTime
                ?.let { dateTime -> convertDateToString("EEEE, d MMMM yyyy h:mm a", parseStringDate("yyyy-MM-dd'T'HH:mm:ss", dateTime)) } ?: ""

            val reminderText = "A Reminder that your donation is on "+
                    donationDateFormated+" at "+it.donationSiteName+". Some useful pre-donation and COVID-19 information can be found here."

            findViewById<TextView>(R.id.notification_text).text = reminderText
        }

        // Compares the id through toString, so the check matches whatever type the id has, and a
        // null id becomes "null" and falls through to hiding both panels.
        if(notificationDetails.notificationTypeId.toString() == "4") {
            findViewById<LinearLayout>(R.id.appointment_remainder_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.share_to_social_layout).visibility = View.VISIBLE
            findViewById<Button>(R.id.share_to_social_button).setOnClickListener(this)
        }
        else if(notificationDetails.notificationTypeId.toString() == "2") {
            findViewById<LinearLayout>(R.id.share_to_social_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.appointment_remainder_layout).visibility = View.VISIBLE
            findViewById<Button>(R.id.appointment_remainder_pre_donation_button).setOnClickListener(this)
            findViewById<Button>(R.id.appointment_remainder_details_button).setOnClickListener(this)
        }
        else {
            findViewById<LinearLayout>(R.id.share_to_social_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.appointment_remainder_layout).visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.notification_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> share()
            R.id.action_delete -> deleteThisNotification()
            android.R.id.home -> onBackPressed()
        }
        // The superclass is still called after an item is handled, so its result is what gets
        // returned.
        return super.onOptionsItemSelected(item)
    }

    private fun deleteThisNotification() {
        // Wraps the single id in an array because the presenter accepts a batch of ids.
        presenter.deleteNotifications(arrayOf(notificationDetails.notificationCentreId))
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.share_to_social_button -> {
                firebaseAnalytics.logEvent("Share_a_selfie_blood_used", getBundleForEvent())
                navigator.navigateToTakeASelfieFromBloodUsedNotification(this)
            }
            R.id.appointment_remainder_pre_donation_button -> {
                openLinkInCustomTab(this, "https://www.donor-service.example/become-a-donor/your-pre-donation-checklist/")
            }
            R.id.appointment_remainder_details_button -> {
                // Guards against notifications opened without an appointment extra, where tapping
                // details does nothing.
                if (::appointmentItem.isInitialized) {
                    navigator.navigateToAppointmentDetails(this, ReserveConfirmResponseViewModel.mapFromLocal(appointmentItem), false, false, false, true)
                }
            }
        }
    }

    fun share() {
        firebaseAnalytics.logEvent("Notification_Details", getBundleForEvent("Share_to_social_media"))

        // Sends plain text through the system chooser, so the user picks the target app.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"

        val shareInfo = "http://www.donor-service.example/give-blood/smartphone-app-for-donors/become-a-blood-donor-too"
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo)

        startActivity(Intent.createChooser(intent, "Share using..."))
    }

    /**
     * Returns RESULT_OK with a deleted flag before finishing, so the calling screen can tell that
     * the notification was removed.
     */
    override fun onNotificationsDeleted() {
        val data = Intent()
        data.putExtra("notification_deleted", true)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
    }
}
