/*
 * Drives the home carousel, the info tiles, the help and terms screens, the forced-update paths
 * and the first-time-donor and not-eligible flows the way a user would, under Robolectric on a
 * fixed 360x640dp xhdpi screen with native graphics. Each test begins from AppHost.freshProcess,
 * then enters through AppHost.startHome (signed out) or AppHost.startSignedIn, taps views and
 * reads what the tap launched through started(). started() takes each launched intent off the
 * application's queue, so every assertion sees only the latest tap. The private helpers at the end
 * find pager pages, fake finger swipes and count drawn pixel runs. The booking steps reuse
 * BookingJobsTest's static helpers.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.microsoft.identity.client.PublicClientApplication;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.BookAppointmentActivity;
import nz.co.lanvivio.ui.activities.HelpActivity;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.NotEligibleActivity;
import nz.co.lanvivio.ui.activities.SplashActivity;
import nz.co.lanvivio.ui.activities.TermsConditionsActivity;
import nz.co.lanvivio.ui.activities.UpdateAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Home carousel and tiles, forced update, help, terms, first-time donor, not eligible. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

    /**
     * Base of every web link the tests expect; the trailing slash is part of it, so SITE +
     * "plasma" compares equal to ".../plasma" in a started intent's data string.
     */
    private static final String SITE = "https://www.donor-service.example/";

    /**
     * Each test is a new application in the same process, but the app's global Kodein keeps the
     * singletons (preferences, session, sign-in client) it made for the one before: drop them, as a
     * new process would, all but the ContextFactory the new application has just filled.
     */
    @Before
    public void freshProcess() {
        AppHost.freshProcess();
    }

    @Test
    public void carouselShowsLiveCampaignsInOrderAndTapsOpenTheirLinks() throws Exception {
        MainActivity home = AppHost.startHome();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // The adapter fills in the background, so this polls until at least one campaign page
        // exists; the idle that follows lets the first page lay out, which currentPage needs in
        // order to match a child to the scroll offset.
        AppHost.waitUntil("the campaigns", () -> pager.getAdapter().getCount() > 0);
        AppHost.idle(200);
        // Seeds the list with the first page's title, then swipes forward six times. With six
        // campaigns the seventh title wraps back to the first, so the expected list begins and
        // ends with "Book your next donation", which shows the carousel loops.
        List<String> seen = new ArrayList<>(Arrays.asList(title(currentPage(pager))));
        for (int i = 0; i < 6; i++) {
            swipe(pager, -1);
            seen.add(title(currentPage(pager)));
        }
        AppHost.capture(home, "carousel");
        assertEquals(Arrays.asList("Book your next donation", "Join Team Red", "Share a selfie", "Plasma donors needed",
                "Keep your donation notes", "Your donation places", "Book your next donation"), seen);
        // One circle per campaign: the current one filled (one run of colour across its middle), five outlined (two)
        assertEquals(1 + 5 * 2, colourRuns(home.findViewById(R.id.pager_indicator)));

        // After the wrap the pager stands on "Book your next donation". Three swipes back pass
        // "Your donation places" and "Keep your donation notes" and stop on "Plasma donors
        // needed", which the assertion below confirms.
        swipe(pager, 1);
        swipe(pager, 1);
        swipe(pager, 1);
        assertEquals("Plasma donors needed", title(currentPage(pager)));
        currentPage(pager).performClick();
        assertEquals(SITE + "plasma", started().getDataString());
        // Three swipes forward from "Plasma donors needed" return to "Book your next donation",
        // whose tap opens the booking screen in the app rather than a web page.
        swipe(pager, -1);
        swipe(pager, -1);
        swipe(pager, -1);
        currentPage(pager).performClick();
        assertEquals(BookAppointmentActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void campaignDeepLinksOpenTheirScreensAndAskSignedOutDonorsToLogIn() {
        MainActivity home = AppHost.startHome();
        ViewPager pager = home.findViewById(R.id.view_pager);
        AppHost.waitUntil("the campaigns", () -> pager.getAdapter().getCount() > 0);
        // Signed out, a campaign that needs an account shows a login dialog instead of its screen;
        // the assertNull below confirms that nothing was launched.
        page(pager, "Share a selfie").performClick();
        AppHost.idle(300);
        assertTrue(AppHost.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.msg_login_to_access_feature)));
        assertNull(started());

        home = AppHost.startSignedIn();
        ViewPager signedIn = home.findViewById(R.id.view_pager);
        AppHost.waitUntil("the campaigns", () -> signedIn.getAdapter().getCount() > 0);
        // Each pair is a page title and a regular expression for the activity it should start.
        // "TeamRed(GroupDetails)?Activity" accepts either of two Team Red screens, so the check
        // holds whichever one the app picks for this donor.
        String[][] links = {{"Join Team Red", "TeamRed(GroupDetails)?Activity"}, {"Share a selfie", "TakeASelfieActivity"},
                {"Keep your donation notes", "MyNotesActivity"}, {"Your donation places", "LocationsActivity"}};
        for (String[] link : links) {
            page(signedIn, link[0]).performClick();
            assertTrue(started().getComponent().getClassName().matches("nz.co.lanvivio.ui.activities." + link[1]));
        }
    }

    @Test
    public void remoteMinimumVersionAboveTheAppsShowsTheForcedUpdateDialog() {
        // A remote minimum above the app's own version is what makes startHome raise the dialog.
        // The finally block puts back 1.10.9, so a failed assertion does not leave the higher
        // minimum in place.
        FirebaseRemoteConfig.setRemoteValue("android_prod_app_version", "1.11.0");
        try {
            MainActivity home = AppHost.startHome();
            AppHost.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog can't be dismissed, so its positive button, which opens the store page
            // below, is the only way on.
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(AppHost.visibleText(dialog.getWindow().getDecorView()).contains("Please update the app to keep booking."));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=nz.co.lanvivio.app", started().getDataString());
        } finally {
            FirebaseRemoteConfig.setRemoteValue("android_prod_app_version", "1.10.9");
        }
    }

    @Test
    public void serverOutdatedAppMessageOpensTheUpdateScreen() {
        // Signing in first makes the splash take the signed-in path. A server minimum of 1.11 then
        // sends it to UpdateAppActivity, and the finally block restores 1.10.9.
        AppHost.startSignedIn();
        AppHost.SERVER.setMinimumAppVersion("1.11");
        try {
            AppHost.start(SplashActivity.class, null);
            Activity update = AppHost.followNextStarted();
            assertTrue(update instanceof UpdateAppActivity);
            // Besides opening the update screen, the app records the outdated state in the default
            // shared preferences under this key.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(update).getBoolean("is_app_outdated_pref", false));
            update.findViewById(R.id.upgrade_now_button).performClick();
            assertEquals("market://details?id=nz.co.lanvivio.app", started().getDataString());
        } finally {
            AppHost.SERVER.setMinimumAppVersion("1.10.9");
        }
    }

    @Test
    public void homeInfoTilesOpenTheirPages() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        AppHost.capture(home, "home-tiles");
        // The two arrays are parallel: tile i must open SITE + pages[i]. For this account the
        // blood-type tile opens the o-positive page; for a first-time donor it opens the
        // eligibility quiz instead.
        int[] tiles = {R.id.app_help_card_view, R.id.about_donating_card_view, R.id.service_card_view, R.id.blood_type_card_view};
        String[] pages = {"app-help", "about-donating", "about-us", "blood-types/o-positive"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(SITE + pages[i], started().getDataString());
        }
        // The contact tile is the one tile that opens a screen inside the app instead of a web
        // page.
        home.findViewById(R.id.contact_card_view).performClick();
        assertEquals(HelpActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void helpFromTheDrawerOffersContactsTermsCentresAndSignedInSettings() throws Exception {
        Activity help = openHelp(AppHost.startSignedIn());
        AppHost.capture(help, "help");
        // Signed in, the change-password row shows; termsPageShowsTheBundledTerms checks that it
        // and the notifications row are hidden when signed out.
        assertTrue(help.findViewById(R.id.change_password_layout).isShown());
        // Gives the Robolectric device apps that accept dial and sendto intents with tel: and
        // mailto: data, so those two rows have a handler to start.
        ShadowPackageManager device = shadowOf(help.getPackageManager());
        deviceApp(device, "Dialer", Intent.ACTION_DIAL, "tel");
        deviceApp(device, "Mail", Intent.ACTION_SENDTO, "mailto");
        int[] rows = {R.id.phone_number_layout, R.id.email_layout, R.id.web_url_layout, R.id.facebook_contact_layout};
        // Parallel to rows: the phone row dials "tel:0800 000 000", the email row carries its
        // subject in the mailto query, and the last two rows open site pages.
        String[] targets = {"tel:0800 000 000", "mailto:support@donor-service.example?subject=App support", SITE, SITE + "contact-us"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            assertEquals(targets[i], started().getDataString());
        }
        int[] screens = {R.id.terms_cond_layout, R.id.our_blood_centres_layout, R.id.notifications_layout};
        String[] names = {"TermsConditionsActivity", "OurBloodCentresActivity", "NotificationSettingsActivity"};
        for (int i = 0; i < screens.length; i++) {
            help.findViewById(screens[i]).performClick();
            assertEquals("nz.co.lanvivio.ui.activities." + names[i], started().getComponent().getClassName());
        }
    }

    @Test
    public void termsPageShowsTheBundledTerms() throws Exception {
        Activity help = openHelp(AppHost.startHome());
        assertFalse(help.findViewById(R.id.change_password_layout).isShown());
        assertFalse(help.findViewById(R.id.notifications_layout).isShown());
        help.findViewById(R.id.terms_cond_layout).performClick();
        Activity terms = AppHost.followNextStarted();
        assertTrue(terms instanceof TermsConditionsActivity);
        WebView web = terms.findViewById(R.id.web_view);
        // Robolectric's WebView only records the URL it was told to load, so the next lines read
        // the bundled asset directly to check its content.
        assertEquals("file:///android_asset/lanvivio_tc.html", shadowOf(web).getLastLoadedUrl());
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole file
        // as one token.
        String text = new Scanner(terms.getAssets().open("lanvivio_tc.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(text.contains("Terms"));
    }

    @Test
    public void aFirstTimeDonorGetsTheQuizAndTheEligibilityCheckWhoseYesBooks() throws Exception {
        // The sign-in that follows uses this email, whose account here is a first-time donor; the
        // home screen then shows the eligibility tile, and the blood-type card opens the quiz.
        PublicClientApplication.nextSignInEmail = "first.time@example.org";
        MainActivity home = AppHost.startSignedIn();
        AppHost.capture(home, "first-time-donor-home");
        assertTrue(home.findViewById(R.id.tile_01_are_you_eligible).isShown());
        home.findViewById(R.id.blood_type_card_view).performClick();
        assertEquals(SITE + "become-a-donor/am-i-eligible/eligibility-quiz/", started().getDataString());
        // Reserving the first slot and tapping Book leads a first-time donor to the eligibility
        // check before anything is confirmed.
        Activity booking = BookingJobsTest.reserve(BookingJobsTest.openBooking(home), 0);
        BookingJobsTest.tapBook(booking);
        Activity check = AppHost.followNextStarted();
        AppHost.capture(check, "first-time-donor");
        // The top paragraph holds a link span; calling the first span's onClick directly, as a tap
        // on it would, opens the quiz.
        TextView top = check.findViewById(R.id.top_paragraph_text);
        ((Spanned) top.getText()).getSpans(0, top.length(), ClickableSpan.class)[0].onClick(top);
        assertEquals(SITE + "become-a-donor/am-i-eligible/eligibility-quiz/", started().getDataString());
        // Answering yes sends the donor back to the booking, which then goes on to confirm; the
        // idle gives the confirmation time to load before its text is read.
        check.findViewById(R.id.eligible_button).performClick();
        BookingJobsTest.back(check, booking);
        Activity details = AppHost.followNextStarted();
        AppHost.idle(1000);
        assertTrue(BookingJobsTest.text(details).contains("Appointment confirmed"));
    }

    @Test
    public void notEligibleInfoLinksAndClosesToHome() throws Exception {
        // Nothing in the app starts this screen; it is opened as the system would
        NotEligibleActivity notEligible = AppHost.start(NotEligibleActivity.class, null);
        AppHost.capture(notEligible, "not-eligible");
        notEligible.findViewById(R.id.join_us_button).performClick();
        assertEquals(SITE + "contact-us", started().getDataString());
        notEligible.findViewById(R.id.volunteer_button).performClick();
        assertEquals(SITE + "volunteer", started().getDataString());
        // Back from this screen starts MainActivity instead of just finishing.
        notEligible.onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    // ---- helpers ----

    private static Intent started() {
        // The idle lets click handlers and posted work run first. getNextStartedActivity then
        // removes the intent it returns, and gives null when nothing was started, so a stale
        // intent never carries over to the next check.
        AppHost.idle(400);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity openHelp(MainActivity home) {
        NavigationView drawer = home.findViewById(nz.co.lanvivio.R.id.navigation_view);
        // Runs the drawer item's selection as a tap would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.action_nav_settings, 0);
        Activity help = AppHost.followNextStarted();
        assertTrue(help instanceof HelpActivity);
        return help;
    }

    /** Installs an app on the device that handles the action for the data scheme. */
    private static void deviceApp(ShadowPackageManager device, String name, String action, String scheme) throws Exception {
        ComponentName app = new ComponentName("device.apps", name);
        device.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        device.addIntentFilterForActivity(app, filter);
    }

    /** The page the pager shows. */
    private static View currentPage(ViewPager pager) {
        // The settled page is the child whose left edge equals the pager's scroll offset; for
        // example, a child laid out at left 1440 is current when scrollX is 1440. A pager still
        // between pages matches no child and fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page in view");
    }

    private static View page(ViewPager pager, String title) {
        // Searches only the child views the pager holds at this moment, so a title not among them
        // fails with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title(pager.getChildAt(i)).equals(title)) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + title);
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.title_text_view)).getText().toString();
    }

    /** A finger swipe over half the pager: -1 to the next page, 1 to the previous. */
    private static void swipe(View pager, int direction) {
        long t = SystemClock.uptimeMillis();
        // On the 720px-wide pager (360dp at xhdpi), direction -1 gives dx = -360, so the finger
        // runs from x=360 to x=0.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f, dx = direction * pager.getWidth() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five evenly spaced moves 20 ms apart, then the finger lifts at 100 ms, so ViewPager sees
        // both a distance and a speed.
        for (int i = 1; i <= 5; i++) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppHost.idle(1000);
        // A pager settles in computeScroll, which every drawn frame calls; Robolectric draws none
        pager.computeScroll();
        pager.computeScroll();
        AppHost.idle(100);
    }

    /** Runs of drawn pixels across the middle row of a view. */
    private static int colourRuns(View view) {
        // The bitmap starts fully transparent, so only what the view draws counts; a view that
        // paints an opaque background would give a single run.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int runs = 0;
        boolean in = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // A pixel counts as drawn when its alpha is above 128 of 255. A run is counted only on
            // the step from not drawn to drawn, so a stretch of any width counts once.
            boolean on = Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) > 128;
            if (on && !in) runs++;
            in = on;
        }
        return runs;
    }
}
