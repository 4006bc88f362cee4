/*
 * Drives whole account screens under Robolectric through the AppHost helpers, which start the app
 * signed in or out, follow started activities, idle the looper, wait on conditions and capture
 * screenshots. Outcomes are read from visible text, view state, default shared preferences and
 * DBFlow tables. Sign-in goes through PublicClientApplication, whose AUTHORITIES list tells which
 * policy each login used and whose nextSignInError and nextSignInEmail fields steer the next
 * login. Dialog steps use latestDialog, which idles before taking Robolectric's most recent
 * dialog, so a dialog opened by the previous click is already showing. Tests that set
 * AppHost.SERVER down undo it in a finally block, so a failing assertion cannot leave the server
 * down for later tests.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import apistub.StandInAccount;
import com.github.salomonbrys.kodein.Kodein;
import com.google.android.material.navigation.NavigationView;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;
import com.raizlabs.android.dbflow.sql.language.Select;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.KodeinKt;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity;
import nz.co.lanvivio.infrastructure.network.session.ClientSession;
import nz.co.lanvivio.infrastructure.utils.MilestoneTile;
import nz.co.lanvivio.ui.activities.HelpActivity;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.MyNotesActivity;
import nz.co.lanvivio.ui.activities.MyProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Signing in and out, the donor's profile and picture, the password, notes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @Test
    public void signInFromHomeShowsDonorTiles() throws Exception {
        // Starts the app already signed in; the figures checked below come from the signed-in
        // account's profile.
        MainActivity home = AppHost.startSignedIn();
        AppHost.capture(home, "home-signed-in");
        String text = AppHost.visibleText(home.getWindow().getDecorView());
        assertTrue(text, text.contains("Hi Lex") && text.contains("YOU CAN DONATE NOW"));
        assertEquals("O+", text(home, R.id.blood_type_text_view));
        assertEquals("6", text(home, R.id.total_donations_text_view));
        ImageView milestone = home.findViewById(R.id.milestone_colour_image_view);
        assertTrue(milestone.isShown());
        // The milestone image must come from the RED tile's drawable resource, read through the
        // drawable's shadow.
        assertEquals(MilestoneTile.RED.getDrawableResId(), shadowOf(milestone.getDrawable()).getCreatedFromResId());
        // The login button is hidden once signed in; the sign-out test checks the reverse.
        assertEquals(View.GONE, home.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void signInFromDrawerAsksToLogInThenShowsHomeSignedIn() throws Exception {
        MainActivity home = AppHost.startHome();
        drawer(home, R.id.action_nav_my_profile);
        AlertDialog ask = latestDialog();
        assertTrue(AppHost.visibleText(ask.getWindow().getDecorView()).contains("Log in to see your profile."));
        // The positive button starts sign-in, which ends by starting a new MainActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainActivity signedIn = (MainActivity) AppHost.followNextStarted();
        // Gives the new home time to load the profile before its fields are read.
        AppHost.idle(1000);
        AppHost.capture(signedIn, "home-after-drawer-login");
        assertEquals("O+", text(signedIn, R.id.blood_type_text_view));
        assertEquals("6", text(signedIn, R.id.total_donations_text_view));
        NavigationView nav = signedIn.findViewById(R.id.navigation_view);
        assertEquals(StandInAccount.EMAIL, ((TextView) nav.getHeaderView(0).findViewById(R.id.user_email_text_view)).getText().toString());
        // The notifications item is shown only when signed in; the sign-out test asserts it
        // hidden.
        assertTrue(nav.getMenu().findItem(R.id.action_nav_notifications).isVisible());
    }

    @Test
    public void signInWhileTheServerIsDownEndsLoadingWithAnError() throws Exception {
        MainActivity home = AppHost.startHome();
        AppHost.idle(1000);
        // Taken down only after the first idle, so the home screen's own start-up loading is not
        // the request that fails.
        AppHost.SERVER.setDown(true);
        try {
            home.findViewById(R.id.login_button).performClick();
            View loading = home.findViewById(R.id.loading_view);
            // The loading view must go away even though sign-in failed, before the error dialog is
            // checked.
            AppHost.waitUntil("the loading to end", () -> loading.getVisibility() == View.GONE);
            assertTrue(AppHost.visibleText(latestDialog().getWindow().getDecorView()).contains("An error occurred, please try again"));
        } finally {
            AppHost.SERVER.setDown(false);
        }
    }

    /** A request's 401 that comes while no screen is shown (a new process in the background) still ends the session. */
    @Test
    public void aSessionExpiringWithNoScreenShownIsEndedAllTheSame() {
        AppHost.startSignedIn();
        AppHost.freshProcess();
        // No activity exists to inject from, so the session is fetched straight from the Kodein
        // container by its binding class with no tag.
        ClientSession session = (ClientSession) KodeinKt.getKodein().get_container().nonNullProvider(new Kodein.Bind(ClientSession.class, null)).invoke();
        // Called directly, as a 401 would, to show the session ends without any screen shown.
        session.onSessionExpired();
        assertNull(session.getAccessToken());
        assertNull(session.getCurrentUserInfo());
    }

    @Test
    public void profileLoadRetriesThenShowsServerErrorBannerAndRefreshReloads() throws Exception {
        AppHost.startSignedIn();
        String banner = RuntimeEnvironment.getApplication().getString(R.string.snackbar_server_error);
        // Down before home starts, so its first profile load already fails.
        AppHost.SERVER.setDown(true);
        try {
            MainActivity home = AppHost.startHome();
            View root = home.getWindow().getDecorView();
            assertFalse(AppHost.visibleText(root).contains(banner));
            // After four seconds one retry is still pending, so the banner must not show yet.
            AppHost.idle(4000);
            assertFalse("one retry is still due", AppHost.visibleText(root).contains(banner));
            AppHost.waitUntil("the server-error banner", () -> AppHost.visibleText(root).contains(banner));
            AppHost.capture(home, "server-error-banner");
            // The profile kept on the device stays visible even though the server could not be
            // reached.
            assertEquals("the donor's stored profile stays shown", "O+", text(home, R.id.blood_type_text_view));
            assertFalse("no milestones without the server", home.findViewById(R.id.milestone_colour_image_view).isShown());

            AppHost.SERVER.setDown(false);
            // The snackbar's action button reloads once the server is back up.
            root.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            AppHost.waitUntil("the banner to go", () -> !AppHost.visibleText(root).contains(banner));
            AppHost.idle(4000);
            assertFalse(AppHost.visibleText(root).contains(banner));
            // Milestones come only from the server, so their reappearing shows the reload
            // succeeded.
            assertTrue("milestones reloaded", home.findViewById(R.id.milestone_colour_image_view).isShown());
        } finally {
            AppHost.SERVER.setDown(false);
        }
    }

    @Test
    public void signOutFromDrawerClearsLocalDataAndShowsHomeSignedOut() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        home.findViewById(R.id.donation_count_card_view).performClick();
        Activity donations = AppHost.followNextStarted();
        // Waits until all six donations are stored, so sign-out has local rows to clear.
        AppHost.waitUntil("the stored donations", () -> new Select().from(DonationHistoryEntity.class).queryList().size() == 6);
        DonorJobsTest.waitForBadge(donations);
        donations.finish();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        home.findViewById(R.id.logout_button).performClick();
        // Confirms the sign-out question.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil("the signed-out home", () -> home.findViewById(R.id.login_button).isShown());
        AppHost.capture(home, "home-signed-out");

        assertEquals("Welcome", text(home, R.id.welcome_text_view));
        // Sign-out must remove the token, empty the donation table and drop the user info.
        assertNull(prefs.getString("access_token", null));
        assertTrue(new Select().from(DonationHistoryEntity.class).queryList().isEmpty());
        // The default "null" makes this pass whether the key is missing or holds "null".
        assertEquals("null", prefs.getString("user_info", "null"));
        NavigationView nav = home.findViewById(R.id.navigation_view);
        assertEquals(View.VISIBLE, nav.getHeaderView(0).findViewById(R.id.logged_out_layout).getVisibility());
        assertFalse(nav.getMenu().findItem(R.id.action_nav_notifications).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.logout_button).getVisibility());
        drawer(home, R.id.action_nav_my_profile);
        assertTrue(AppHost.visibleText(latestDialog().getWindow().getDecorView()).contains("Log in to see your profile."));
    }

    @Test
    public void myProfileShowsDonorEditsProfileAndTakesPictureFromCameraOrGallery() throws Exception {
        MyProfileActivity profile = openMyProfile(AppHost.startSignedIn());
        // The profile page is a framework fragment, so it is found through getFragmentManager.
        View page = profile.getFragmentManager().findFragmentById(R.id.my_profile_fragment).getView();
        assertTrue(AppHost.visibleText(page).startsWith("Lex Sample\n" + StandInAccount.EMAIL + "\n"));

        page.findViewById(R.id.edit_profile_layout).performClick();
        AppHost.idle(1000);
        // Editing the profile signs in again under the profile-edit policy, seen as the last
        // authority used.
        assertTrue(lastAuthority().endsWith("/B2C_1A_PROFILEEDIT/"));
        assertTrue(AppHost.visibleText(page).startsWith("Lex Sample\n"));

        installCameraApp(profile);
        // Option 0 of the photo dialog is the camera, option 1 the gallery.
        pickPhotoSource(profile, 0);
        Intent asked = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // The camera result carries the picture as a Bitmap in the "data" extra, as a capture
        // intent without an output URI returns it.
        shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.RED)));
        AppHost.idle(1000);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(profile);
        // The preference, keyed by the account's email, holds the path of the saved picture file.
        String fromCamera = prefs.getString(StandInAccount.EMAIL + "_my_profile_image_pref", null);
        // Pixel (5, 5) lies inside the 64 by 48 red photo, so red there shows the camera picture
        // was saved unchanged in colour.
        assertEquals(Color.RED, decode(fromCamera).getPixel(5, 5));
        assertNotNull(((ImageView) page.findViewById(R.id.user_profile_image_view)).getDrawable());

        pickPhotoSource(profile, 1);
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery result is only a content URI, which the app reads through the media store.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        AppHost.idle(1000);
        String fromGallery = prefs.getString(StandInAccount.EMAIL + "_my_profile_image_pref", null);
        assertNotNull("the picture Robolectric's media store gives for the URI", decode(fromGallery));
        assertNotEquals(fromCamera, fromGallery);
        // Choosing a new picture deletes the file of the previous one.
        assertFalse("the earlier picture is deleted", new File(fromCamera).exists());
        AppHost.capture(profile, "my-profile");
    }

    @Test
    public void changePasswordOnSignInErrorAndFromHelp() throws Exception {
        MainActivity home = AppHost.startHome();
        // This error makes the next sign-in fail with the forgotten-password code, which should
        // start the password-reset policy.
        PublicClientApplication.nextSignInError =
                new MsalException("access_denied", "AADB2C90118: The user has forgotten their password.");
        home.findViewById(R.id.login_button).performClick();
        AppHost.idle(1000);
        assertTrue(lastAuthority().endsWith("/B2C_1A_PASSWORDRESET/"));
        // The reset does not sign the donor in.
        assertTrue("still signed out", home.findViewById(R.id.login_button).isShown());

        home.findViewById(R.id.login_button).performClick();
        AppHost.waitUntil("the donor's profile", () -> !home.findViewById(R.id.login_button).isShown());
        drawer(home, R.id.action_nav_settings);
        HelpActivity help = (HelpActivity) AppHost.followNextStarted();
        assertTrue(help.findViewById(R.id.change_password_layout).isShown());
        help.findViewById(R.id.change_password_layout).performClick();
        AppHost.idle(500);
        assertTrue(lastAuthority().endsWith("/B2C_1A_PASSWORDRESET/"));
        // The authority before the last is the sign-in from the second tap, so the order is
        // sign-in, then the reset from Help.
        assertTrue(lastAuthorities(2).get(0).endsWith("/B2C_1A_SIGNUP_SIGNIN/"));
    }

    @Test
    public void myNotesAreSavedAndReadBackForTheSignedInEmail() throws Exception {
        MyProfileActivity profile = openMyProfile(AppHost.startSignedIn());
        profile.findViewById(R.id.my_notes_layout).performClick();
        MyNotesActivity notes = (MyNotesActivity) AppHost.followNextStarted();
        EditText field = notes.findViewById(R.id.notes_edit_text);
        // With no saved notes the field opens editable; after saving it is locked.
        assertTrue("no notes yet: opens to write", field.isEnabled());
        field.setText("Drink water the day before.");
        // The menu item saves the notes and ends editing.
        shadowOf(notes).clickMenuItem(R.id.action_my_notes);
        AppHost.idle(500);
        assertFalse(field.isEnabled());
        notes.finish();

        profile.findViewById(R.id.my_notes_layout).performClick();
        MyNotesActivity again = (MyNotesActivity) AppHost.followNextStarted();
        AppHost.idle(500);
        AppHost.capture(again, "my-notes");
        // Reopening reads the notes back, still locked and with a last-updated subtitle.
        assertEquals("Drink water the day before.", text(again, R.id.notes_edit_text));
        assertFalse(((EditText) again.findViewById(R.id.notes_edit_text)).isEnabled());
        assertTrue(again.getSupportActionBar().getSubtitle().toString().startsWith("Last updated"));
        // Notes live in their own preferences file, keyed by the signed-in email.
        SharedPreferences kept = again.getSharedPreferences("NOTES_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE);
        assertTrue(kept.getString(StandInAccount.EMAIL + "_my_notes_pref", "").contains("Drink water"));
    }

    /**
     * Package-private so other test classes can reach the profile the same way.
     */
    static MyProfileActivity openMyProfile(MainActivity home) {
        drawer(home, R.id.action_nav_my_profile);
        MyProfileActivity profile = (MyProfileActivity) AppHost.followNextStarted();
        AppHost.idle(1000);
        return profile;
    }

    /** Taps a drawer item as a donor would; the drawer acts on it once it has closed. */
    private static void drawer(Activity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Flags 0: the item acts as a plain tap would; the idle lets the drawer close and act on
        // it.
        nav.getMenu().performIdentifierAction(itemId, 0);
        AppHost.idle(500);
    }

    /** The device's camera app, which the donor lets the app use. */
    private static void installCameraApp(Activity activity) {
        // Granted first, so no permission prompt interrupts the camera choice.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Without this the capture intent would not resolve and the camera option would have no
        // app to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private static void pickPhotoSource(MyProfileActivity profile, int which) {
        profile.findViewById(R.id.change_profile_image_layout).performClick();
        AlertDialog dialog = latestDialog();
        // Position and id are both the option index, and the clicked view is the list row at that
        // index.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(which), which, which);
        AppHost.idle(200);
    }

    private static AlertDialog latestDialog() {
        // Idles first, so a dialog opened by the previous click has been created and shown.
        AppHost.idle(200);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap photo(int color) {
        // A solid 64 by 48 picture in one colour, so any pixel read back must be that colour.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap decode(String path) throws IOException {
        // The path is the one the app stored in preferences; the file is decoded to check the
        // saved picture.
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String lastAuthority() {
        return lastAuthorities(1).get(0);
    }

    /**
     * The last n authorities in the order sign-ins asked for them; n larger than the list makes
     * subList throw.
     */
    private static List<String> lastAuthorities(int n) {
        List<String> all = PublicClientApplication.AUTHORITIES;
        return all.subList(all.size() - n, all.size());
    }
}
