package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.google.android.material.navigation.NavigationView;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SitesJobsTest {

    @Test
    public void probe() throws Exception {
        MainActivity home = AppHost.startHome();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_nav_our_locations, 0);
        AppHost.idle(500);
        Activity locations = AppHost.followNextStarted();
        AppHost.idle(3000);
        AppHost.capture(locations, "12-probe");
        System.out.println("VISIBLE:\n" + AppHost.visibleText(locations.getWindow().getDecorView()));
    }
}
