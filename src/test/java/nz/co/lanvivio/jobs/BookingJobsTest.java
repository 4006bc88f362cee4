package nz.co.lanvivio.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import java.util.function.Predicate;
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
public class BookingJobsTest {

    @Test
    public void probe() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        home.findViewById(R.id.book_button).performClick();
        Activity book = AppHost.followNextStarted();
        AppHost.idle(2000);
        AppHost.capture(book, "13-book");
        System.out.println("BOOK:\n" + AppHost.visibleText(book.getWindow().getDecorView()));
        book.findViewById(R.id.select_date_time_card_view).performClick();
        Activity dates = AppHost.followNextStarted();
        AppHost.idle(2000);
        AppHost.capture(dates, "13-dates");
        System.out.println("DATES:\n" + AppHost.visibleText(dates.getWindow().getDecorView()));
        tap(dates.findViewById(R.id.day_picker_calendar_list), v -> v.hasOnClickListeners());
        Activity days = AppHost.followNextStarted();
        AppHost.idle(3000);
        AppHost.capture(days, "13-days");
        System.out.println("DAYS:\n" + AppHost.visibleText(days.getWindow().getDecorView()));
        tap(days.findViewById(R.id.availability_view), v -> v.hasOnClickListeners() && v.isClickable());
        Activity slots = AppHost.followNextStarted();
        AppHost.idle(2000);
        AppHost.capture(slots, "13-slots");
        System.out.println("SLOTS:\n" + AppHost.visibleText(slots.getWindow().getDecorView()));
    }

    private static void tap(View root, Predicate<View> which) {
        View v = find(root, which);
        if (v == null) throw new AssertionError("nothing to tap");
        v.performClick();
    }

    private static View find(View view, Predicate<View> which) {
        if (!view.isShown()) return null;
        if (which.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null) return found;
            }
        }
        return null;
    }
}
