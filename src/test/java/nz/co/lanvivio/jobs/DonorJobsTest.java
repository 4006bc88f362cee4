/*
 * Robolectric tests that drive the donor screens from a signed-in home screen through AppHost,
 * which starts activities, follows the next one started, waits for conditions, captures
 * screenshots and controls a local SERVER that can be taken down. Each test clicks into a screen,
 * waits for its asynchronous loads (list rows, badge images, bar codes, frames) to finish, then
 * asserts on visible text, adapter counts, image files cached in the app's private "images"
 * directory, or sampled pixels. Tests that set the server down restore it in a finally block so
 * later tests find it up. The open helpers chain: openBadges builds on openDonations, and every
 * screen check waits for waitForBadge or thumbnailsShown first.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.pay.Pay;
import com.google.android.material.tabs.TabLayout;
import com.microsoft.identity.client.PublicClientApplication;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier;
import nz.co.lanvivio.ui.activities.DonationsActivity;
import nz.co.lanvivio.ui.activities.DonorCardActivity;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.MilestoneDetailsActivity;
import nz.co.lanvivio.ui.activities.TakeASelfieActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Donation history, milestone badges and details, the digital donor card and the wallet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DonorJobsTest {

    @Test
    public void donationHistoryListsPastDonationsFromServer() throws Exception {
        // The history tab shows first, so its list is read from the container without selecting a
        // tab.
        DonationsActivity donations = openDonations(AppHost.startSignedIn());
        RecyclerView list = pane(donations, R.id.donation_history_fragment_container);
        // The rows arrive from the server asynchronously, so the test waits for a known row text
        // before it counts anything.
        AppHost.waitUntil("the donations", () -> AppHost.visibleText(list).contains("Donor Centre"));
        waitForBadge(donations);
        AppHost.capture(donations, "donation-history");
        assertEquals(6, list.getAdapter().getItemCount());
        String rows = AppHost.visibleText(list);
        // Expected dates come from daysAgo relative to the day the test runs, so the top row must
        // read exactly 35 days back, followed by its centre name.
        assertTrue(rows, rows.startsWith(daysAgo(35) + "\nAuckland Central Donor Centre\n"));
        assertTrue(rows, rows.contains(daysAgo(230) + "\n"));
    }

    @Test
    public void aDonorWithNoDonationsSeesTheWelcomeMilestone() throws Exception {
        // Set before startSignedIn so the sign-in uses this account, whose history holds only the
        // Welcome milestone and no tabs.
        PublicClientApplication.nextSignInEmail = "first.time@example.org";
        // This route goes through the profile's donation history row rather than the home screen's
        // count card.
        AccountJobsTest.openMyProfile(AppHost.startSignedIn()).findViewById(R.id.donation_history_layout).performClick();
        DonationsActivity donations = (DonationsActivity) AppHost.followNextStarted();
        AppHost.waitUntil("the milestone", () -> donations.findViewById(R.id.share_to_social_button).isShown());
        waitForBadge(donations);
        AppHost.capture(donations, "22-welcome-milestone");
        assertEquals("Welcome", text(donations, R.id.title_label));
        assertEquals("Welcome to the donor family. Share a selfie to tell your friends you have joined.", text(donations, R.id.description_label));
        assertFalse(donations.findViewById(R.id.tab_layout).isShown());
    }

    @Test
    public void milestoneBadgesShowProgressAndCacheBadgeImages() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        DonationsActivity donations = openBadges(home);
        AppHost.capture(donations, "milestone-badges");
        assertEquals("Red", text(donations, R.id.title_label));
        assertEquals("6", text(donations, R.id.milestone_progress_view_label));
        assertEquals("10", text(donations, R.id.milestone_end_label));
        // Cached file names flatten the image path and add a use suffix:
        // "/images/selfieframes/F-01.png" becomes "imagesselfieframesF-01png_selfie_frame.png".
        File images = donations.getDir("images", Context.MODE_PRIVATE);
        assertEquals(1, images.list((dir, name) -> name.endsWith("imagesmilestonesM-05png_milestone_badge.png")).length);
        assertEquals(1, images.list((dir, name) -> name.endsWith("imagesmilestonesM-01-thumbpng_milestone_thumbnail.png")).length);
        // Finishing first means the offline open below starts a fresh activity instead of reusing
        // this one's loaded views.
        donations.finish();

        AppHost.SERVER.setDown(true);
        try {
            DonationsActivity offline = openBadges(home);
            RecyclerView grid = pane(offline, R.id.milestone_badges_fragment_container);
            // Seven is the same count the online grid reached in openBadges, so with the server
            // down the grid must come from stored milestones.
            assertEquals("the stored milestones", 7, grid.getAdapter().getItemCount());
            assertNotNull("a badge from the cache", ((ImageView) grid.getChildAt(1).findViewById(R.id.thumbnail_image_view)).getDrawable());
            assertEquals("Red", text(offline, R.id.title_label));
        } finally {
            AppHost.SERVER.setDown(false);
        }
    }

    /** On a phone this narrow the frames scroll. */
    @Test
    @Config(qualifiers = "w240dp-h640dp-xhdpi")
    public void milestoneDetailsStartSelfieWithItsFrame() throws Exception {
        DonationsActivity donations = openBadges(AppHost.startSignedIn());
        RecyclerView grid = pane(donations, R.id.milestone_badges_fragment_container);
        // Child 0 is the first laid-out badge, which opens the Welcome milestone's details.
        grid.getChildAt(0).findViewById(R.id.item).performClick();
        MilestoneDetailsActivity details = (MilestoneDetailsActivity) AppHost.followNextStarted();
        ImageView badge = details.findViewById(R.id.milestone_badge_image_view);
        AppHost.waitUntil("the badge", () -> badge.getDrawable() != null);
        AppHost.capture(details, "milestone-details");
        assertEquals("Welcome", text(details, R.id.title_label));
        assertEquals("Welcome to the donor family. Share a selfie to tell your friends you have joined.", text(details, R.id.description_label));
        assertFalse(details.findViewById(R.id.progress_bar).isShown());

        // The permission is granted before the click, so the selfie screen opens with camera
        // access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        details.findViewById(R.id.share_to_social_button).performClick();
        TakeASelfieActivity selfie = (TakeASelfieActivity) AppHost.followNextStarted();
        RecyclerView frames = selfie.findViewById(R.id.thumbnail_list);
        // Both conditions are needed: the count can reach six before the visible thumbnails have
        // drawn.
        AppHost.waitUntil("the frames' thumbnails", () -> frames.getAdapter().getItemCount() == 6 && thumbnailsShown(frames));
        // The details screen passes the milestone's frame to the selfie screen in this intent
        // extra.
        SelfieFrameIdentifier frame = selfie.getIntent().getParcelableExtra("SELFIE_FRAME_IDENTIFIER_EXTRA_KEY");
        assertTrue(frame.getSelfieFrameUrl().endsWith("/images/selfieframes/F-01.png"));
        File images = selfie.getDir("images", Context.MODE_PRIVATE);
        AppHost.waitUntil("the milestone's frame", () -> images.list((dir, name) -> name.endsWith("imagesselfieframesF-01png_selfie_frame.png")).length == 1);
        ImageView overlay = selfie.findViewById(R.id.selfie_frame_image_view);
        // isFrameF01 separates the server frame from the square built-in ones, so this wait only
        // ends once the downloaded frame is on the overlay.
        AppHost.waitUntil("the frame on the camera", () -> overlay.getDrawable() instanceof BitmapDrawable
                && isFrameF01(((BitmapDrawable) overlay.getDrawable()).getBitmap()));
        AppHost.capture(selfie, "selfie-with-frame");

        // a frame picked over the milestone's own stays picked as the frames scroll
        int teamRed = Color.parseColor("#8A1538"); // server frame F-03, the last in the list
        // findViewHolderForAdapterPosition returns a holder only for a laid-out item, so the list
        // is scrolled and idled before position 5 is clicked.
        frames.scrollToPosition(5);
        AppHost.idle(200);
        AppHost.waitUntil("the shown frames' thumbnails", () -> thumbnailsShown(frames));
        frames.findViewHolderForAdapterPosition(5).itemView.performClick();
        AppHost.waitUntil("the picked frame", () -> SelfieJobsTest.cornerOf(overlay.getDrawable()) == teamRed);
        // Scrolling away and back makes the list rebind the frame rows; the overlay must keep the
        // picked frame instead of returning to the milestone's F-01.
        frames.scrollToPosition(0);
        AppHost.idle(500);
        frames.scrollToPosition(5);
        AppHost.idle(1000);
        assertEquals(teamRed, SelfieJobsTest.cornerOf(overlay.getDrawable()));
    }

    @Test
    public void donorCardShowsBarCodeFromServerForDonorId() throws Exception {
        DonorCardActivity card = openDonorCard(AppHost.startSignedIn());
        ImageView barCode = card.findViewById(R.id.bar_code_image_view);
        AppHost.waitUntil("the bar code", () -> barCode.getDrawable() != null);
        AppHost.capture(card, "donor-card");
        String text = AppHost.visibleText(card.getWindow().getDecorView());
        assertTrue(text, text.contains("Alex Sample") && text.contains("100001") && text.contains("O+"));

        // The card screen writes the bar code it showed to this file; decode reads it back for a
        // pixel comparison.
        Bitmap saved = decode(new File(card.getDir("images", Context.MODE_PRIVATE), "bar_code.png"));
        Bitmap served;
        // The same bar code is fetched directly from the server with the card's data value and
        // size, as a reference image.
        try (InputStream in = new URL("http://127.0.0.1:" + AppHost.SERVER.port() + "/api/Info/v1/BarCode?data=A100001B&width=680&height=100").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(680, saved.getWidth());
        // Sampling every 17th column of the middle row (y = 50 of 100) gives 40 checks, x = 0 to
        // 663, across the 680-pixel width.
        for (int x = 0; x < 680; x += 17) assertEquals("column " + x, served.getPixel(x, 50), saved.getPixel(x, 50));
    }

    @Test
    public void donorCardFallsBackToSavedBarCodeOffline() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        // The online visit comes first so that a bar code file exists to fall back on.
        DonorCardActivity online = openDonorCard(home);
        AppHost.waitUntil("the bar code", () -> ((ImageView) online.findViewById(R.id.bar_code_image_view)).getDrawable() != null);
        online.finish();

        AppHost.SERVER.setDown(true);
        try {
            DonorCardActivity first = openDonorCard(home);
            // The error dialog appears asynchronously, so the test idles before reading the latest
            // dialog's text.
            AppHost.idle(1000);
            String error = AppHost.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue("the first look-up of a file after a cache reset misses", error.contains("Error connecting to server"));
            first.finish();
            // The second offline open is the one expected to show the saved bar code.
            DonorCardActivity offline = openDonorCard(home);
            ImageView barCode = offline.findViewById(R.id.bar_code_image_view);
            AppHost.waitUntil("the saved bar code", () -> barCode.getDrawable() != null);
            AppHost.capture(offline, "donor-card-offline");
        } finally {
            AppHost.SERVER.setDown(false);
        }
    }

    @Test
    public void addDonorCardToWalletSavesServerPassAndReportsResult() throws Exception {
        DonorCardActivity card = openDonorCard(AppHost.startSignedIn());
        View add = card.findViewById(R.id.addToGoogleWalletButton);
        AppHost.waitUntil("the wallet button", add::isShown);
        // SAVED_PASSES is static and may already hold passes from other tests, so the count is
        // taken before the click.
        int before = Pay.SAVED_PASSES.size();
        add.performClick();
        AppHost.waitUntil("the wallet's answer", () -> "Card was successfully saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, Pay.SAVED_PASSES.size());
        // The new pass is appended, so it sits at the old size's index.
        String pass = Pay.SAVED_PASSES.get(before);
        // The pass is JSON text; its id is built from donor id 100001 and its bar code value is
        // A100001B.
        assertTrue(pass, pass.contains("\"id\":\"donorcard.100001\"") && pass.contains("\"value\":\"A100001B\""));
        assertTrue(pass, pass.contains("\"cardTitle\":\"Alex Sample\""));
    }

    private static DonationsActivity openDonations(MainActivity home) {
        home.findViewById(R.id.donation_count_card_view).performClick();
        // followNextStarted returns the activity the click started, cast here to the expected
        // screen.
        return (DonationsActivity) AppHost.followNextStarted();
    }

    private static DonationsActivity openBadges(MainActivity home) {
        DonationsActivity donations = openDonations(home);
        TabLayout tabs = donations.findViewById(R.id.tab_layout);
        // Tab 1 is the milestone badges tab.
        tabs.getTabAt(1).select();
        RecyclerView grid = pane(donations, R.id.milestone_badges_fragment_container);
        // Laid-out children are required too, since thumbnailsShown checks only views that exist
        // and passes trivially on an empty list.
        AppHost.waitUntil("the badges", () -> grid.getChildCount() > 0 && grid.getAdapter().getItemCount() == 7);
        AppHost.waitUntil("the shown badges' thumbnails", () -> thumbnailsShown(grid));
        waitForBadge(donations);
        return donations;
    }

    /** The current milestone's badge, the last thing the Donations screen loads: no test ends before it shows. */
    static void waitForBadge(Activity donations) {
        ImageView badge = donations.findViewById(R.id.milestone_badge_image_view);
        AppHost.waitUntil("the current milestone's badge", () -> badge.isShown() && badge.getDrawable() != null);
    }

    /** Each shown thumbnail of a list of badges or selfie frames is loaded and drawn; locked badges have none. */
    static boolean thumbnailsShown(RecyclerView list) {
        // Only children currently laid out are checked, so items scrolled off screen are never
        // tested.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            ImageView thumbnail = item.findViewById(R.id.thumbnail_image_view);
            // An item without a thumbnail view is skipped; one with a thumbnail fails while its
            // drawable is missing or its progress bar still shows.
            if (thumbnail != null && (thumbnail.getDrawable() == null || item.findViewById(R.id.progress_bar).isShown())) return false;
        }
        return true;
    }

    private static DonorCardActivity openDonorCard(MainActivity home) {
        home.findViewById(R.id.view_donor_id_layout).performClick();
        return (DonorCardActivity) AppHost.followNextStarted();
    }

    /** The list a Donations tab's fragment shows in its container. */
    private static RecyclerView pane(DonationsActivity donations, int containerId) {
        // The fragment's root in the container must be the RecyclerView itself, else this cast
        // throws.
        return (RecyclerView) ((ViewGroup) donations.findViewById(containerId)).getChildAt(0);
    }

    private static Bitmap decode(File png) throws IOException {
        byte[] bytes = Files.readAllBytes(png.toPath());
        // BitmapFactory returns null for bytes it cannot decode, which then fails the caller at
        // its first getWidth.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The server draws F-01 in 3:4 with a #C8102E edge; the built-in frames are square. */
    private static boolean isFrameF01(Bitmap frame) {
        // A 3:4 frame gives height × 3 = width × 4, for example 300 by 400 gives 1200 on both
        // sides; the slack of 4 accepts rounding such as 301 by 400, and pixel (1, 1) samples the
        // edge colour.
        return Math.abs(frame.getHeight() * 3 - frame.getWidth() * 4) <= 4 && frame.getPixel(1, 1) == Color.parseColor("#C8102E");
    }

    /** A day as the history rows write it. */
    private static String daysAgo(int days) {
        // Full weekday, unpadded day, full month name and four-digit year, in the default locale,
        // which must match the locale of the app's history rows.
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.getDefault()));
    }
}
