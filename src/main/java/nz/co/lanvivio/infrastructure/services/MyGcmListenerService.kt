/*
 * Turns incoming Firebase push messages into system notifications that open a screen chosen by the
 * message's type code when tapped. onMessageReceived drops the message unless user info is stored.
 * createNotification then maps the type to one of the payload builders. Each builder sets an
 * action string from resources and copies chosen data fields into extras. The resulting intent
 * gets the centre id and task flags and goes, with the message's notification part, to
 * buildNotification. Token refreshes call FCMHelper with the same injected preferences and API
 * adapter.
 */
package nz.co.lanvivio.infrastructure.services

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.github.salomonbrys.kodein.android.lazyKodeinFromApp
import com.github.salomonbrys.kodein.instance
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Date
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.parseStringDate

class MyGcmListenerService : FirebaseMessagingService() {

    /**
     * The application's Kodein container is resolved lazily, so the two delegated properties below
     * are looked up on first access rather than at construction.
     */
    private val appKodein = lazyKodeinFromApp()

    protected val sharedPref: SharedPreferences by appKodein.instance()
    protected val apiAdapter by appKodein.instance<PrivateAdapter>()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // When getUserInfo finds no user in the preferences, the message ends here and nothing is
        // shown.
        if (getUserInfo(sharedPref) == null) {
            return
        }
        createNotification(remoteMessage)
    }

    override fun onNewToken(token: String) {
            // FCMHelper receives only the preferences and adapter; the token argument is not
            // passed to it.
            FCMHelper.sendFCMTokenToServer(sharedPref, apiAdapter)
    }

    private fun createNotification(message: RemoteMessage) {
        val data = message.data
        var target: Intent? = null

        // A missing type becomes "" through orEmpty. That value, and any code other than "1" to
        // "7", matches no branch and leaves target null, so no notification is posted. Types 1 and
        // 4 share the main-screen payload, and 5 and 6 share the view-url payload.
        when (data[NOTIFICATION_TYPE].orEmpty()) {
            "1" -> {
                target = createMainBookScreensPayload(data)
            }
            "2" -> {
                target = createNotificationDetailsScreenPayload(data)
            }
            "3" -> {
                target = createLocationScreenPayload(data)
            }
            "4" -> {
                target = createMainBookScreensPayload(data)
            }
            "5" -> {
                target = createViewUrlPayload(data)
            }
            "6" -> {
                target = createViewUrlPayload(data)
            }
            "7" -> {
                target = createMilestoneDetailsScreenPayload(data)
            }
        }

        target?.let {
            // The centre id is read under NOTIFICATION_CENTRE_ID for every type; a missing key
            // stores a null extra.
            it.putExtra(NOTIFICATION_CENTRE_ID, data[NOTIFICATION_CENTRE_ID])
            // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK with it
            // clears the task the activity would join before launching.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Only messages carrying a notification part are shown; data-only messages build the
            // intent and then stop here.
            message.notification?.let { notification ->
                buildNotification(notification, it)
            }
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private fun buildNotification(notification: RemoteMessage.Notification, target: Intent) {
        // The current time truncated to Int numbers both the notification and its intent, so each
        // push gets its own entry and, with a request code of its own, keeps its own extras rather
        // than the first pending intent of the same action; two pushes within the same millisecond
        // share an id, and the later one replaces the earlier.
        val id = System.currentTimeMillis().toInt()
        // From API 23 the pending intent is immutable; below that it is one-shot, so it can be
        // sent only once.
        val contentIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(
                this, id, target,
                PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(this, id, target, PendingIntent.FLAG_ONE_SHOT)
        }

        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channel = applicationContext.resources.getString(R.string.notif_channel_default_id)

        // AutoCancel removes the entry when it is tapped, and BigTextStyle lets a long body expand
        // beyond the single collapsed line.
        val pushNotification: NotificationCompat.Builder = NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(this, R.color.mainColor1))
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notification.body))
                .setSound(uri)
                .setContentIntent(contentIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The same id that served as the pending intent's request code also keys the posted
        // notification.
        notificationManager.notify(id, pushNotification.build())
    }

    private fun createViewUrlPayload(data: Map<String, String>): Intent {
        // The intent names an action but no component, so the activity that opens is resolved by
        // matching that action against declared intent filters.
        val target = Intent()
        target.action = applicationContext.getString(R.string.action_view_url)
        target.putExtra(NAVIGATE_TO, data[NAVIGATE_TO])
        return target
    }

    private fun createMainBookScreensPayload(data: Map<String, String>): Intent {
        val target = Intent()
        target.action = applicationContext.getString(R.string.action_show_main)
        target.putExtra(NAVIGATE_TO, data[NAVIGATE_TO])
        return target
    }

    private fun createLocationScreenPayload(data: Map<String, String>): Intent {
        val target = Intent()
        target.action = applicationContext.getString(R.string.action_show_location)
        target.putExtra(DONATION_SITE_ID, data[DONATION_SITE_ID])
        return target
    }

    private fun createMilestoneDetailsScreenPayload(data: Map<String, String>): Intent {
        val target = Intent()
        target.action = applicationContext.getString(R.string.action_show_milestone_details)

        // The identifier extra is attached only when both image URLs are present, with position
        // fixed at 0; otherwise the intent carries just the action.
        data["milestoneImageUrl"]?.let { imageUrlFull ->
            data["milestoneThumbnailUrl"]?.let { imageUrlThumb ->
                val milestoneIdentifier = MilestoneIdentifier(imageUrlFull, imageUrlThumb, 0)
                target.putExtra(MILESTONE_IDENTIFIER, milestoneIdentifier)
            }
        }

        return target
    }

    private fun createNotificationDetailsScreenPayload(data: Map<String, String>): Intent {
        val target = Intent()
        target.action =
            applicationContext.getString(R.string.action_show_appointment_reminder_details)

        // This reads the key "notificationCentreId", which differs in case from the
        // NOTIFICATION_CENTRE_ID key that createNotification copies.
        val centreId: String? = data["notificationCentreId"]
        // When notificationDate is absent, the model falls back to the current time.
        val date = data["notificationDate"]?.let { parseStringDate("yyyy-MM-dd'T'HH:mm:ss", it) } ?: Date()
        val notificationTypeId = data["notificationTypeId"]?.toInt() ?: 0
        val appointmentId: String? = data["appointmentId"]
        val donationSiteId: String? = data["donationSiteId"]
        // Kotlin's toBoolean gives true only for "true" in any letter case; every other value, and
        // a missing key, gives false.
        val viewed = data["viewed"]?.toBoolean() ?: false
        val imageUrlThumbnail: String? = data["milestoneThumbnailUrl"]
        val imageUrlFull = data["milestoneImageUrl"]
        val position = data["position"]?.toInt() ?: 0
        val appNavigateTo = data["appNavigateTo"]
        val text = data["text"]
        val title = data["title"]
        val webNavigateTo = data["webNavigateTo"]

        // The history model is attached only when all five strings are present; title, text and
        // the navigate targets may stay null. If any of the five is missing, the intent opens the
        // details screen with no model extra.
        if (centreId != null
            && appointmentId != null
            && donationSiteId != null
            && imageUrlFull != null
            && imageUrlThumbnail != null
        ) {
            val model = NotificationHistoryViewModel(
                centreId,
                date,
                notificationTypeId,
                title,
                text,
                appNavigateTo,
                appointmentId,
                donationSiteId,
                viewed,
                webNavigateTo,
                MilestoneIdentifier(imageUrlFull, imageUrlThumbnail, position)
            )
            target.putExtra(NOTIFICATION_HISTORY_MODEL, model)
        }

        return target
    }

    /**
     * These names serve both as keys into the push data and as intent extra keys. All but
     * NOTIFICATION_TYPE are public, so receiving code can read the same extras.
     */
    companion object {
        // data and extra key names
        private val NOTIFICATION_TYPE = "notificationType"
        val DONATION_SITE_ID = "donationSiteId"
        val APPOINTMENT_ID = "appointmentId"
        val MILESTONE_IDENTIFIER = "MILESTONE_IDENTIFIER"
        val NAVIGATE_TO = "navigateTo"
        val NOTIFICATION_CENTRE_ID = "notificationCentreID"
        val NOTIFICATION_HISTORY_MODEL = "notificationHistoryViewModel"
    }

}
