/*
 * Drives the selfie screen end to end under Robolectric with native graphics. Each test signs in
 * through AppHost, opens Share a selfie from the navigation drawer and follows the activities the
 * app starts. Frames come from the server, so the tests wait for the thumbnail list to hold six
 * entries before tapping one. They then compare the frame image's corner pixel with PLASMA_HERO.
 * The GalleryPictures shadow and galleryPicture work as a pair: the helper registers a PNG under a
 * content URI on the resolver, and the shadow decodes that same stream when the app asks
 * MediaStore for the bitmap. followNextController keeps the ActivityController so a test can pause
 * and resume a screen after granting a permission.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.BaseActivity;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.TakeASelfieActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** Take a selfie with a frame, then save or share it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SelfieJobsTest.GalleryPictures.class)
public class SelfieJobsTest {

    /** Robolectric's MediaStore answers every picture with a blank one; this reads the picked one as a device does. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryPictures {
        /**
         * Listed in the class's Config shadows, so it replaces getBitmap for every test here.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Try-with-resources closes the resolver's stream once decoded; bytes that
            // BitmapFactory cannot decode give null rather than an exception.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Solid colours the camera view's background shows for the two lenses; the tests use them to
     * tell which lens is active and which one shot a photo.
     */
    private static final int FRONT = Color.rgb(158, 158, 158), BACK = Color.rgb(97, 97, 97);
    private static final int PLASMA_HERO = Color.parseColor("#F2A900"); // server frame F-02, 5th in the list

    @Test
    public void takeASelfieWithTheBackCameraAndAServerFrame() throws Exception {
        TakeASelfieActivity selfie = openSelfieScreen().get();
        RecyclerView thumbnails = selfie.findViewById(R.id.thumbnail_list);
        // Six thumbnails means the server's frames have arrived alongside the built-in ones;
        // tapping earlier could aim at a position that does not exist yet.
        AppHost.waitUntil("built-in and server frames", () -> thumbnails.getAdapter().getItemCount() == 6);
        View camera = selfie.findViewById(R.id.camera_view);
        // The screen opens on the front lens.
        assertEquals(FRONT, ((ColorDrawable) camera.getBackground()).getColor());

        // Switching lens turns the preview to BACK, which later shows that the photo came from the
        // back lens.
        selfie.findViewById(R.id.rotate_camera_view).performClick();
        assertEquals(BACK, ((ColorDrawable) camera.getBackground()).getColor());
        // Position 4, counted from zero, is the frame whose image carries PLASMA_HERO.
        tapThumbnail(thumbnails, 4);
        ImageView frame = selfie.findViewById(R.id.selfie_frame_image_view);
        // The frame image loads asynchronously; cornerOf gives 0 until a bitmap is set, so this
        // holds until the picked frame is drawn.
        AppHost.waitUntil("the server frame", () -> cornerOf(frame.getDrawable()) == PLASMA_HERO);
        AppHost.capture(selfie, "selfie-1-frame");

        // The shutter starts the confirmation screen, which gets the frame index and the photo's
        // file path as extras.
        selfie.findViewById(R.id.shutter_view).performClick();
        Activity confirm = AppHost.followNextStarted();
        assertEquals(4, confirm.getIntent().getIntExtra("STANDARD_FRAME_INDEX_EXTRA", -1));
        Bitmap photo = BitmapFactory.decodeFile(confirm.getIntent().getStringExtra("SELFIE_IMAGE_FILENAME_EXTRA"));
        // The saved photo is 1080 pixels wide, so x = 540 is half its width.
        assertEquals(1080, photo.getWidth());
        assertEquals(BACK, photo.getPixel(540, 540));
        ImageView confirmFrame = confirm.findViewById(R.id.selfie_frame_image_view);
        // The confirmation screen must show the frame chosen on the previous screen.
        AppHost.waitUntil("the chosen frame on the confirmation", () -> cornerOf(confirmFrame.getDrawable()) == PLASMA_HERO);
        AppHost.capture(confirm, "selfie-2-confirmation");
    }

    @Test
    public void galleryPictureIsFramedThenSavedWithStoragePermissionAndShared() throws Exception {
        TakeASelfieActivity selfie = openSelfieScreen().get();
        RecyclerView thumbnails = selfie.findViewById(R.id.thumbnail_list);
        AppHost.waitUntil("server frames", () -> thumbnails.getAdapter().getItemCount() == 6);
        tapThumbnail(thumbnails, 4);

        // The gallery button starts a chooser rather than naming one gallery app.
        selfie.findViewById(R.id.gallery_view).performClick();
        Intent chooser = shadowOf(selfie).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the chooser with the registered PNG's URI, as a gallery app would; a plain blue
        // picture makes the framed centre easy to check.
        shadowOf(selfie).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(galleryPicture(selfie, Color.BLUE)));

        // The controller is kept because the save button only appears after the screen resumes
        // with storage permission granted.
        ActivityController<Activity> confirmController = followNextController();
        Activity confirm = confirmController.get();
        View save = confirm.findViewById(R.id.save_button);
        // Before the permission is granted, the save button stays INVISIBLE and the screen has
        // asked for WRITE_EXTERNAL_STORAGE.
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(confirm).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting alone leaves the button hidden; the pause and resume is what brings it up here.
        confirmController.pause().resume();
        assertEquals(View.VISIBLE, save.getVisibility());

        ImageView confirmFrame = confirm.findViewById(R.id.selfie_frame_image_view);
        AppHost.waitUntil("the chosen frame", () -> cornerOf(confirmFrame.getDrawable()) == PLASMA_HERO);
        save.performClick();
        AppHost.waitUntil("the saved message", () -> AppHost.visibleText(confirm.getWindow().getDecorView()).contains("Image saved"));
        // Saving is recorded as an insert into the external images collection on the shadow
        // content resolver.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(confirm.getContentResolver()).getInsertStatements().get(0).getUri());
        // The framed result also goes to the cache as selfie/selfie.png. Pixel (2, 2) lies under
        // the frame and (540, 540) under the blue picture, so both layers are checked.
        Bitmap framed = BitmapFactory.decodeFile(confirm.getCacheDir() + "/selfie/selfie.png");
        assertEquals(PLASMA_HERO, framed.getPixel(2, 2));
        assertEquals(Color.BLUE, framed.getPixel(540, 540));
        AppHost.capture(confirm, "selfie-3-saved");

        confirm.findViewById(R.id.share_button).performClick();
        // Sharing starts a chooser; the ACTION_SEND it wraps travels in EXTRA_INTENT.
        Intent share = shadowOf(confirm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The image is shared as a content URI of the app's FileProvider authority, not as a file
        // path.
        assertEquals("nz.co.lanvivio.app.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** A token the server no longer takes: the frames request ends the session. */
    @Test
    public void anEndedSessionOnTheSelfieScreenAsksToSignInAgain() {
        MainActivity home = AppHost.startSignedIn();
        // Replaces the saved access token with one the server refuses, so the next authenticated
        // request ends the session.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("access_token", "stand-in-token:ended").apply();
        // Camera is granted as openSelfieScreen does when the camera is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_nav_share_a_selfie, 0);
        followNextController();
        // Shared with SitesJobsTest, which waits for the same dialog text.
        SitesJobsTest.waitForTheSessionExpiredMessage();
    }

    @Test
    public void refusedCameraOffersTheAppSettingsAndLeavesTheScreen() {
        TakeASelfieActivity selfie = openSelfieScreen(false).get();
        // Without the camera permission, the screen asks for it as soon as it opens.
        assertEquals(Manifest.permission.CAMERA, shadowOf(selfie).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(selfie).clearNextStartedActivities(); // the system's permission prompt
        // Calls the result callback directly with a denial, as the system would after the donor
        // refuses.
        selfie.onRequestPermissionsResult(BaseActivity.CAMERA_REQUEST, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleText(dialog.getWindow().getDecorView()).contains("Allow camera access in Settings to take a selfie."));
        // The positive button leads to the app's system settings page. Idling lets the click's
        // work run before the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        Intent settings = shadowOf(selfie).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertTrue(selfie.isFinishing());
    }

    private static ActivityController<TakeASelfieActivity> openSelfieScreen() {
        return openSelfieScreen(true);
    }

    /** Signed in, camera allowed or not, Share a selfie from the drawer. */
    private static ActivityController<TakeASelfieActivity> openSelfieScreen(boolean cameraAllowed) {
        MainActivity home = AppHost.startSignedIn();
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.action_nav_share_a_selfie, 0);
        return followNextController();
    }

    /** Like AppHost.followNextStarted, but keeps the controller so the test can pause and resume. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> followNextController() {
        // A one-slot array lets the lambda store the intent it polls for, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Reads the next started intent from the application's shadow and keeps it once one
        // appears.
        AppHost.waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // The class is loaded from the intent's component name, so the controller builds
            // exactly the activity the app asked for, with that intent.
            Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so the returned screen is already showing.
            return Robolectric.buildActivity(type, next[0]).setup();
        } catch (ClassNotFoundException e) {
            // Wrapped unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void tapThumbnail(RecyclerView list, int position) {
        // A RecyclerView only holds view holders for laid-out rows, so the row is scrolled into
        // view first; otherwise findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        AppHost.idle(200);
        AppHost.waitUntil("the shown frames' thumbnails", () -> DonorJobsTest.thumbnailsShown(list));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A picture of one colour in the device's gallery, as the gallery app hands it back. */
    private static Uri galleryPicture(Activity activity, int color) {
        // Filled with one colour, so any pixel inside the picture's area reads back as that colour
        // after framing.
        Bitmap picture = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the colour survives compression exactly; the quality argument has no
        // effect for PNG.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver hands out these bytes when this URI is opened, which is how
        // GalleryPictures reads them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    static int cornerOf(Drawable drawable) {
        // Reads pixel (1, 1) of a bitmap drawable. Any other drawable, or null, gives 0, which is
        // transparent and never equals the opaque PLASMA_HERO, so the waits keep polling.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1) : 0;
    }
}
