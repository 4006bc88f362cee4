package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 14: signing in and out, the donor's profile, password, notes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    @Test
    public void signInFromHomeShowsDonorTiles() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        AppHost.idle(2000);
        AppHost.capture(home, "14-1-home-signed-in");
        String text = AppHost.visibleText(home.getWindow().getDecorView());
        System.out.println("VISIBLE:\n" + text);
        assertEquals("O+", ((TextView) home.findViewById(R.id.blood_type_text_view)).getText().toString());
        assertEquals("6", ((TextView) home.findViewById(R.id.total_donations_text_view)).getText().toString());
    }
}
