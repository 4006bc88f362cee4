/*
 * Checks a signed-in donor's notification centre, notice details, notification settings and push
 * handling against the donor API at the base URL in the donor.api.base system property. Each test
 * enters through AppHost.startSignedIn and the home drawer, then compares what the app shows with
 * the server's own state, which serverGet fetches over HTTP with the account's bearer token and
 * which history, onServer and unreadOnServer read. Swipe-to-delete is driven through the centre's
 * ItemTouchHelper callback, found by reflection. Push messages go straight into
 * MyGcmListenerService.onMessageReceived and are read back from the content intents of the
 * notifications it posts. Registration runs by invoking RegistrationIntentService.onHandleWork
 * reflectively, as the job scheduler would.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import apistub.StandInAccount;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier;
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel;
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel;
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel;
import nz.co.lanvivio.infrastructure.services.MyGcmListenerService;
import nz.co.lanvivio.infrastructure.services.RegistrationIntentService;
import nz.co.lanvivio.ui.activities.BookAppointmentActivity;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.NotificationCentreActivity;
import nz.co.lanvivio.ui.activities.NotificationDetailsActivity;
import nz.co.lanvivio.ui.activities.TakeASelfieActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** Notification jobs of a signed-in donor, against the notices in the server's data file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationJobsTest {

    @Test
    public void centreShowsHistoryWithUnreadBadgeMarksReadAndDeletesWhenNotUndone() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        // The drawer badge must equal the number of notices the server still has as not viewed,
        // counted before anything changes.
        assertEquals(String.valueOf(unreadOnServer()), badge(home.findViewById(R.id.navigation_view)));
        NotificationCentreActivity centre = openCentre(home);
        RecyclerView list = centre.findViewById(R.id.recyclerView);
        AppHost.capture(centre, "notification-centre");
        // Unread notices draw their title bold; bold() reads that from the title's typeface.
        assertTrue(bold(row(list, "Blood stock update")));

        // Tapping the notice opens its link and marks it viewed on the server. The wait polls the
        // server's history until N-04 reports viewed, after which the row loses its bold and the
        // badge recounts.
        row(list, "Blood stock update").findViewById(R.id.item).performClick();
        assertEquals("https://www.donor-service.example/stock", shadowOf(centre).getNextStartedActivity().getDataString());
        AppHost.waitUntil("the notice marked read", () -> onServer("N-04").get("viewed").getAsBoolean());
        AppHost.idle(500);
        assertFalse(bold(row(list, "Blood stock update")));
        assertEquals(String.valueOf(unreadOnServer()), badge(centre.findViewById(R.id.navigation_view)));

        // The swipe takes the row off the list at once and offers undo. After undo, the 4-second
        // idle outlasts the snackbar, and N-07 is still on the server, so the delete goes out only
        // if it is not undone.
        swipe(list, "Tell us how it went");
        AppHost.idle(200);
        assertFalse(AppHost.visibleText(list).contains("Tell us how it went"));
        centre.findViewById(R.id.snackbar_action).performClick();
        AppHost.idle(4000);
        assertTrue(AppHost.visibleText(list).contains("Tell us how it went"));
        assertTrue(onServer("N-07") != null);

        // Without undo, the same 4 seconds are enough for N-07 to leave the server's history, and
        // the badge is checked again against the new unread count.
        swipe(list, "Tell us how it went");
        AppHost.idle(4000);
        assertTrue(onServer("N-07") == null);
        assertFalse(AppHost.visibleText(list).contains("Tell us how it went"));
        assertEquals(String.valueOf(unreadOnServer()), badge(centre.findViewById(R.id.navigation_view)));
    }

    @Test
    public void eachNoticeTypeOpensItsTarget() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        RecyclerView list = openCentre(home).findViewById(R.id.recyclerView);
        // No donation site has been loaded yet, so this notice starts nothing.
        row(list, "A drive near you").findViewById(R.id.item).performClick();
        AppHost.idle(500);
        assertNull("no site known yet, nothing opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // tap() waits for whatever the tap starts and takes it off the queue, so each assertion
        // here sees only its own notice's target.
        assertEquals(BookAppointmentActivity.class.getName(), tap(list, "Time to give again").getComponent().getClassName());
        Intent used = tap(list, "Your donation was used");
        assertEquals(NotificationDetailsActivity.class.getName(), used.getComponent().getClassName());
        assertEquals("N-03", used.<NotificationHistoryViewModel>getParcelableExtra("notification_details_extra").getNotificationCentreId());
        Intent reminder = tap(list, "Appointment reminder");
        assertEquals("AP-H35", reminder.<ReserveConfirmResponseModel>getParcelableExtra("appointment_item_extra").getAppointmentID());
        Intent milestone = tap(list, "Milestone reached");
        // The milestone notice passes a parcelable whose image URL ends in the milestone's PNG
        // path.
        assertTrue(milestone.<MilestoneIdentifier>getParcelableExtra("MILESTONE_IDENTIFIER_EXTRA").getMilestoneImageUrl().endsWith("/images/milestones/M-05.png"));
        assertEquals("https://www.donor-service.example/centres/auckland", tap(list, "New opening hours").getDataString());

        // After the booking screen has been shown and given time, the drive notice finds its site
        // and opens the location with site id S-WHG-D1.
        home.findViewById(R.id.book_button).performClick();
        AppHost.followNextStarted();
        AppHost.idle(3000);
        RecyclerView again = openCentre(home).findViewById(R.id.recyclerView);
        assertEquals("S-WHG-D1", tap(again, "A drive near you").<LocationViewModel>getParcelableExtra("location_extra").getSiteId());
    }

    @Test
    public void detailsShareOpenChecklistAndAppointmentAndDelete() throws Exception {
        NotificationCentreActivity centre = openCentre(AppHost.startSignedIn());
        RecyclerView list = centre.findViewById(R.id.recyclerView);
        row(list, "Appointment reminder").findViewById(R.id.item).performClick();
        NotificationDetailsActivity reminder = (NotificationDetailsActivity) AppHost.followNextStarted();
        AppHost.capture(reminder, "notification-details");
        String text = AppHost.visibleText(reminder.findViewById(R.id.notification_text));
        // The reminder text is assembled around the appointment's date, which is left out of the
        // check, and the centre's name.
        assertTrue(text, text.startsWith("A Reminder that your donation is on ") && text.contains(" at Auckland Central Donor Centre."));
        reminder.findViewById(R.id.appointment_remainder_pre_donation_button).performClick();
        assertEquals("https://www.donor-service.example/become-a-donor/your-pre-donation-checklist/", shadowOf(reminder).getNextStartedActivity().getDataString());
        // Share starts a chooser, and the send intent the chooser wraps is carried in
        // EXTRA_INTENT.
        shadowOf(reminder).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(reminder).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://www.donor-service.example/"));
        reminder.findViewById(R.id.appointment_remainder_details_button).performClick();
        Activity appointment = AppHost.followNextStarted();
        // The appointment screen loads its data after it starts, so this waits for the centre's
        // address to appear.
        AppHost.waitUntil("the appointment", () -> AppHost.visibleText(appointment.getWindow().getDecorView()).contains("10 Example Road"));

        int before = list.getAdapter().getItemCount();
        // A RecyclerView only holds views for rows on screen, so the list is scrolled to its end
        // to bring "Your plasma was used" into view before row() looks for it.
        list.scrollToPosition(before - 1);
        AppHost.idle(200);
        row(list, "Your plasma was used").findViewById(R.id.item).performClick();
        NotificationDetailsActivity used = (NotificationDetailsActivity) AppHost.followNextStarted();
        used.findViewById(R.id.share_to_social_button).performClick();
        assertEquals(TakeASelfieActivity.class.getName(), shadowOf(used).getNextStartedActivity().getComponent().getClassName());
        // Delete from the details screen removes N-09 on the server and finishes the screen.
        shadowOf(used).clickMenuItem(R.id.action_delete);
        AppHost.waitUntil("the notice deleted", used::isFinishing);
        assertNull(onServer("N-09"));
        // Robolectric does not hand a finished activity's result back to the caller, so this
        // passes it to the centre, which then drops the row, leaving one item fewer.
        shadowOf(centre).receiveResult(used.getIntent(), shadowOf(used).getResultCode(), shadowOf(used).getResultIntent());
        AppHost.waitUntil("the history without it", () -> list.getAdapter().getItemCount() == before - 1);
    }

    @Test
    public void preferencesAreReadFromServerAndSavedForTheRegisteredDevice() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        // Registers the device first; the settings screen then saves its choices for that
        // registration.
        runRegistration();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_nav_settings, 0);
        AppHost.followNextStarted().findViewById(R.id.notifications_layout).performClick();
        Activity settings = AppHost.followNextStarted();
        CheckBox milestones = settings.findViewById(R.id.milestones_check_box);
        // The boxes start unchecked and are set once the server's preferences arrive, so a checked
        // milestones box means they have loaded.
        AppHost.waitUntil("the preferences", milestones::isChecked);
        AppHost.capture(settings, "notification-settings");
        // The server holds the enabled types as a JSON array of numbers; unchecking milestones
        // removes 7, as the next lines show.
        assertEquals("[1,2,3,4,7]", serverGet("api/Notifications/v1/Notifications").toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.drive_alert_check_box)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.survey_check_box)).isChecked());

        // Each tap is saved to the server: off leaves four types without 7, on brings it back to
        // five.
        milestones.performClick();
        AppHost.waitUntil("the change saved", () -> serverGet("api/Notifications/v1/Notifications").size() == 4);
        assertFalse(serverGet("api/Notifications/v1/Notifications").toString().contains("7"));
        milestones.performClick();
        AppHost.waitUntil("the box saved again", () -> serverGet("api/Notifications/v1/Notifications").size() == 5);
        assertTrue(milestones.isChecked());
    }

    @Test
    public void pushRegistersAfterSignInAndTurnsEachMessageTypeIntoItsNotification() throws Exception {
        AppHost.startSignedIn();
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Sign-in alone enqueues registration as job 1001 on the platform JobScheduler;
        // runRegistration then does that job's work.
        assertEquals(RegistrationIntentService.class.getName(), jobs.getPendingJob(1001).getService().getClassName());
        runRegistration();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), prefs.getString("firebase_token", null));
        // The enabled types are kept locally as a set of strings matching the server's list.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4", "7")), prefs.getStringSet("notification_types_pref", null));

        MyGcmListenerService push = Robolectric.setupService(MyGcmListenerService.class);
        String image = "http://127.0.0.1/images/milestones/M-05";
        // 1 and 4 share an action: each notification must keep its own extras.
        String[][] messages = {{"1", "navigateTo", "booking", "SHOW_MAIN"}, {"3", "donationSiteId", "S-WHG-D1", "SHOW_LOCATION"},
            {"4", "navigateTo", null, "SHOW_MAIN"}, {"5", "navigateTo", "https://www.donor-service.example/survey", "VIEW_URL"},
            {"6", "navigateTo", "https://www.donor-service.example/stock", "VIEW_URL"}};
        // Each row gives the type, an extra key, its value and the expected action suffix. A null
        // value is left out of the payload by post(), and the check then expects getStringExtra to
        // return null.
        for (String[] m : messages) {
            // The title "type N" is unique to each message, which is how post() picks out its
            // notification among all those posted.
            Intent target = post(push, "type " + m[0], "notificationType", m[0], "notificationCentreID", "N-0" + m[0], m[1], m[2]);
            assertEquals("nz.co.lanvivio.app." + m[3], target.getAction());
            assertEquals(m[2], target.getStringExtra(m[1]));
            assertEquals("N-0" + m[0], target.getStringExtra("notificationCentreID"));
        }
        // A type 7 message carries its image URLs in a MilestoneIdentifier parcelable instead of
        // string extras.
        Intent milestone = post(push, "type 7", "notificationType", "7", "milestoneImageUrl", image + ".png", "milestoneThumbnailUrl", image + "-thumb.png");
        assertEquals(image + ".png", milestone.<MilestoneIdentifier>getParcelableExtra("MILESTONE_IDENTIFIER").getMilestoneImageUrl());

        // The reminder carries the full payload. The blank milestone fields and both spellings of
        // the centre id are part of what the service is given.
        Intent reminder = post(push, "Appointment reminder", "notificationType", "2", "notificationCentreID", "N-06", "notificationCentreId", "N-06",
                "notificationDate", "2026-01-01T09:00:00", "notificationTypeId", "2", "appointmentId", "AP-H35", "donationSiteId", "S-AKL-01",
                "milestoneImageUrl", "", "milestoneThumbnailUrl", "", "webNavigateTo", "https://www.donor-service.example/checklist");
        assertEquals("nz.co.lanvivio.app.SHOW_APPOINTMENT_REMINDER_DETAILS", reminder.getAction());
        // Opening the centre with the reminder's intent forwards straight to the details screen,
        // which shows the appointment's centre.
        AppHost.start(NotificationCentreActivity.class, reminder);
        NotificationDetailsActivity details = (NotificationDetailsActivity) AppHost.followNextStarted();
        assertTrue(AppHost.visibleText(details.findViewById(R.id.notification_text)).contains("Auckland Central Donor Centre"));
    }

    /** From home's drawer to the notification centre, once it shows the history. */
    private static NotificationCentreActivity openCentre(MainActivity home) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_nav_notifications, 0);
        // "Milestone reached" is a notice in the server's history, so its text appearing shows the
        // list has loaded.
        NotificationCentreActivity centre = (NotificationCentreActivity) AppHost.followNextStarted();
        RecyclerView list = centre.findViewById(R.id.recyclerView);
        AppHost.waitUntil("the history", () -> AppHost.visibleText(list).contains("Milestone reached"));
        return centre;
    }

    /** Taps the notice and returns the intent of what the app starts for it. */
    private static Intent tap(RecyclerView list, String title) {
        row(list, title).findViewById(R.id.item).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity only looks, so the poll consumes nothing, and
        // getNextStartedActivity then takes the intent off the queue.
        AppHost.waitUntil("the notice's target", () -> app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity();
    }

    /** Hands the service a message with a notification payload; returns the intent of the notification it posts. */
    private static Intent post(MyGcmListenerService push, String title, String... data) throws InterruptedException {
        Map<String, String> map = new HashMap<>();
        // data is read as key/value pairs, and a pair with a null value is skipped, so that key is
        // absent from the message; an odd count would overrun the array.
        for (int i = 0; i < data.length; i += 2) if (data[i + 1] != null) map.put(data[i], data[i + 1]);
        Thread.sleep(2); // the service numbers its notifications by the clock
        push.onMessageReceived(new RemoteMessage(map, new RemoteMessage.Notification(title, "text")));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // getSavedIntent gives the intent stored inside the notification's PendingIntent,
            // which is what a tap on the notification would launch.
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return shadowOf(n.contentIntent).getSavedIntent();
        }
        throw new AssertionError("no notification " + title);
    }

    /** Runs the registration job the app enqueued, as the system's job scheduler would. */
    private static void runRegistration() throws Exception {
        RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);
        // onHandleWork is looked up on RegistrationIntentService and made accessible, so the work
        // runs directly, as it would when the job scheduler runs it.
        Method work = RegistrationIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Registration finishes in the background; the saved Firebase token is the sign that the
        // device is registered.
        AppHost.waitUntil("the device registered", () -> prefs.getString("firebase_token", null) != null);
    }

    private static String badge(NavigationView drawer) {
        View counter = drawer.getMenu().findItem(R.id.action_nav_notifications).getActionView();
        // The counter view is hidden when nothing is unread, so a badge that isn't visible reads
        // as "0".
        return counter.getVisibility() == View.VISIBLE ? ((TextView) counter.findViewById(R.id.counter_text)).getText().toString() : "0";
    }

    private static boolean bold(View row) {
        TextView title = row.findViewById(R.id.notification_title);
        // A title with no typeface set counts as not bold.
        return title.getTypeface() != null && title.getTypeface().isBold();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is by contained text, so the first child whose text includes the title
            // wins, and a title that is part of another's text could match the wrong row.
            if (AppHost.visibleText(list.getChildAt(i)).contains(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no notice " + title + " in " + AppHost.visibleText(list));
    }

    /** A left swipe of the row as the ItemTouchHelper the centre attaches reports it. */
    private static void swipe(RecyclerView list, String title) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // ItemTouchHelper attaches to the list as an item decoration and keeps its
                // callback in the private field mCallback. Calling onSwiped directly with LEFT
                // does what a finished left swipe does, without a gesture or animation.
                ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(list.getItemDecorationAt(i), "mCallback").get(list.getItemDecorationAt(i));
                callback.onSwiped(list.getChildViewHolder(row(list, title)), ItemTouchHelper.LEFT);
                return;
            }
        }
        throw new AssertionError("no swipe on the list");
    }

    /** The notice as the server's history has it, null once deleted. */
    private static JsonObject onServer(String id) {
        for (JsonElement e : history()) {
            // A notice is matched on its notificationCentreID; if no entry matches, the method
            // returns null, which the tests read as deleted.
            if (e.getAsJsonObject().get("notificationCentreID").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray history() {
        return serverGet("api/Notifications/v1/NotificationHistory");
    }

    /** What the server answers the donor on one of its endpoints. */
    private static JsonArray serverGet(String path) {
        try {
            // The base URL comes from a system property and must end with a slash, since the path
            // is appended directly; the bearer token lets the request read this donor's data.
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("donor.api.base") + path).openConnection();
            http.setRequestProperty("Authorization", "Bearer " + StandInAccount.ACCESS_TOKEN);
            try (InputStream in = http.getInputStream()) {
                // Reads the whole body as one token and parses it as a JSON array; a body that is
                // not an array throws IllegalStateException.
                return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonArray();
            }
        } catch (IOException e) {
            // IOException is wrapped in an unchecked exception, so callers need not declare or
            // catch it.
            throw new UncheckedIOException(e);
        }
    }

    private static int unreadOnServer() {
        int unread = 0;
        for (JsonElement e : history()) {
            // Counts the notices whose viewed flag is false.
            if (!e.getAsJsonObject().get("viewed").getAsBoolean()) unread++;
        }
        return unread;
    }

    private static Field field(Object o, String name) throws NoSuchFieldException {
        // Walks up from the object's own class, because getDeclaredField sees only fields declared
        // on that exact class, and the field may sit on a superclass.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
