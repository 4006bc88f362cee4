/*
 * Runs the app's launch path under Robolectric on a 360 by 640 dp xhdpi screen, with native
 * graphics so that each capture draws real pixels.
 */
package nz.co.lanvivio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher runs its housekeeping and takes a signed-out donor to home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void splashTakesSignedOutDonorHome() throws Exception {
        Activity splash = AppHost.start(SplashActivity.class, null);
        AppHost.capture(splash, "01-splash");

        // Times out if the splash never starts another activity.
        Activity home = AppHost.followNextStarted();
        assertTrue(home instanceof MainActivity);
        // Gives home three seconds of app time for its first loading before the screen is captured
        // and the pager checked.
        AppHost.idle(3000);
        AppHost.capture(home, "02-home");
        assertTrue(home.findViewById(R.id.view_pager).isShown());
    }
}
