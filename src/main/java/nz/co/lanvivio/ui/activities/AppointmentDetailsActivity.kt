/*
 * Shows one appointment's details in a single-pane activity and changes its navigation to match
 * where the user came from. Two intent extras, read in onPostCreate, set flags that choose the
 * toolbar icon and title, what back does, and where a cancellation leads. The fragment reports
 * cancel, reschedule, share and book-similar events through the callback interface. The activity
 * answers with dialogs, navigator calls and analytics events. A Kodein module supplies the
 * presenter, and connectivity and server-error retries are forwarded to the fragment in the
 * container.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.presenters.AppointmentDetailsPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.AppointmentDetailsCallback
import nz.co.lanvivio.ui.fragments.AppointmentDetailsFragment

class AppointmentDetailsActivity : SinglePaneActivity(), AppointmentDetailsCallback {
    override val screenName: String = "Appointment_Details"
    private var userInfo: UserInfoModel? = null
    /**
     * Both flags start true, but onPostCreate overwrites them: a missing extra gives true for the
     * appointment list and false for the notification list.
     */
    private var isFromAppointmentList: Boolean = true
    private var isFromNotificationList: Boolean = true

    /**
     * mutate() gives this drawable its own state, so changes to it do not reach other users of the
     * same resource; the !! throws if the resource cannot be loaded.
     */
    private val backDrawable: Drawable by lazy {
        DrawableCompat.wrap(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_back_button_white
            )!!.mutate()
        )
    }

    private val closeDrawable: Drawable by lazy {
        DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_home_white)!!.mutate())
    }

    override fun onCreatePane(): Fragment = AppointmentDetailsFragment()

    override val activityModule: Kodein.Module = Kodein.Module {
        // A provider binding builds a new presenter on each request, and instance() resolves its
        // constructor argument from the Kodein graph.
        bind<AppointmentDetailsPresenter>() with provider {
            AppointmentDetailsPresenter(instance())
        }
    }

    override val layoutRes: Int = R.layout.activity_single_pane
    override val requiresInternetConnection: Boolean = true
    override val user: UserInfoModel?
        get() = userInfo

    /**
     * The nullable cast plus safe call does nothing when no fragment is attached to containerId
     * yet.
     */
    override val internetCheckSuccessCallback: () -> Unit = {
        (fragmentManager.findFragmentById(containerId)
                as AppointmentDetailsFragment?)?.onInternetConnectionRestored()
    }

    override val serverErrorRefreshRequestCallback: () -> Unit = {
        (fragmentManager.findFragmentById(containerId)
                as AppointmentDetailsFragment?)?.onDataRefreshRequested()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The user getter returns this field, so it is null until this line loads it from
        // sharedPref.
        userInfo = getUserInfo(sharedPref)
    }

    override fun onPostCreate(bundle: Bundle?) {
        super.onPostCreate(bundle)
        // A null bundle means a first launch rather than a restore, so the reminder appears only
        // once per visit; passing true makes its OK button just close the dialog.
        if (bundle == null && intent.getBooleanExtra("is-rescheduled-extra", false))
            showReminderMessage(true)

        isFromAppointmentList =
            this.intent.getBooleanExtra("is_from_appointment_list_extra", true)
        isFromNotificationList =
            this.intent.getBooleanExtra("is_from_notification_list_extra", false)

        // Three cases: opened from the appointment list keeps the default icon and title; from a
        // notification shows a back arrow and "details" title; from neither shows a home icon and
        // "confirmed" title.
        if (supportActionBar != null) {
            if (!isFromAppointmentList) {
                if (isFromNotificationList) {
                    supportActionBar?.setHomeAsUpIndicator(backDrawable)
                    supportActionBar?.title = getString(R.string.lbl_appointment_details)
                } else {
                    supportActionBar?.setHomeAsUpIndicator(closeDrawable)
                    supportActionBar?.title = getString(R.string.lbl_appointment_confirmed)
                }
            }
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }
    }

    /**
     * The default false is the cancellation path, where OK runs doCancelation; a rescheduled
     * appointment only needs the reminder.
     */
    private fun showReminderMessage(isRescheduled: Boolean = false) {
        showAlertDialog(
            this,
            getString(R.string.title_reminder_msg),
            getString(R.string.msg_reminder)
        )
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (!isRescheduled) doCancelation()
            }
            .show()
    }

    private fun doCancelation() {
        // From the list, RESULT_OK with update_list_extra tells the caller to refresh. From a
        // notification it goes to main, and otherwise the activity just finishes. The toast is
        // shown in every branch.
        if (isFromAppointmentList) {
            val resultIntent = Intent()
            resultIntent.putExtra("update_list_extra", true)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        } else {
            when {
                isFromNotificationList -> navigator.navigateToMain(this)
                else -> finish()
            }
        }

        Toast.makeText(this, R.string.msg_appointment_cancelled, Toast.LENGTH_LONG).show()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Routing home through onBackPressed makes the toolbar button follow the same origin
            // rules as the hardware back key. The method returns true for every item, including
            // unmatched ones.
            android.R.id.home -> this.onBackPressed()

            R.id.menu_item_share -> share()

            R.id.menu_item_tips -> openUrl(getString(R.string.url_appointment_details_tips_info))
        }
        return true
    }

    private fun openUrl(url: String) {
        openLinkInCustomTab(this, url)
        firebaseAnalytics.logEvent(
            "Tips_and_additional_information",
            getBundleForEvent("Open_url")
        )
    }

    override fun onBackPressed() {
        // Only an activity opened from neither list goes to main instead of popping, which matches
        // the home icon set for that case.
        if (isFromAppointmentList || isFromNotificationList) super.onBackPressed()
        else navigator.navigateToMain(this)
    }

    /**
     * Cancellation finishes only when the user presses OK on the reminder dialog.
     */
    override fun onAppointmentCanceled() {
        showReminderMessage()
        firebaseAnalytics.logEvent("Appointment", getBundleForEvent("Cancel"))
    }

    fun share() {
        firebaseAnalytics.logEvent("Appointment_details", getBundleForEvent("Share_to_social_media"))
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.url_appointment_details_share))
        startActivity(Intent.createChooser(shareIntent, "Share using..."))
    }

    /**
     * This call and requestBookSimilarAppointment both use navigateToBookAppointment, each passing
     * a different model type.
     */
    override fun rescheduleAppointment(appointment: ReserveConfirmResponseViewModel) =
        navigator.navigateToBookAppointment(this, appointment)

    override fun shareToSocial() {
        firebaseAnalytics.logEvent("Share_a_selfie_appointment_reminder", getBundleForEvent())
        navigator.navigateToTakeASelfieFromAppointmentDetails(this)
    }

    override fun requestBookSimilarAppointment(detailsModel: NextAvailableAppointmentDetailsViewModel) {
        navigator.navigateToBookAppointment(this, detailsModel)
    }

    companion object
}
