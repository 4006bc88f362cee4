package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import apistub.StandInAccount;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.MyProfileActivity;
import nz.co.lanvivio.ui.activities.TeamRedActivity;
import nz.co.lanvivio.ui.activities.TeamRedGroupDetailsActivity;
import nz.co.lanvivio.ui.activities.TeamRedSearchActivity;
import nz.co.lanvivio.ui.activities.TeamRedSelectionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Team Red jobs of a signed-in donor. The stand-in donor starts in "Example Engineering Ltd"; each
 * test leaves it through the app to reach the Team Red intro and joins it again before it ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeamRedJobsTest {

    @Test
    public void introListsGroupsFromServerAndSearchFindsThemByName() throws Exception {
        MyProfileActivity profile = leaveOwnGroup(AppHost.startSignedIn());
        profile.findViewById(R.id.team_red_group_layout).performClick();
        TeamRedActivity intro = (TeamRedActivity) AppHost.followNextStarted();
        intro.findViewById(R.id.find_a_team_button).performClick();
        TeamRedSelectionActivity selection = (TeamRedSelectionActivity) AppHost.followNextStarted();
        RecyclerView list = selection.findViewById(R.id.list);
        AppHost.waitUntil("the groups", () -> list.getChildCount() == 3);
        String groups = AppHost.visibleText(list);
        assertTrue(groups, groups.contains("Example Engineering Ltd") && groups.contains("Garden City Students"));

        assertTrue(shadowOf(selection).clickMenuItem(R.id.action_team_red_search));
        TeamRedSearchActivity search = (TeamRedSearchActivity) AppHost.followNextStarted();
        RecyclerView found = search.findViewById(R.id.list);
        AppHost.waitUntil("the search box", () -> find(search.getWindow().getDecorView(), SearchView.class) != null);
        find(search.getWindow().getDecorView(), SearchView.class).setQuery("rowing", false);
        AppHost.waitUntil("the search result", () -> found.getChildCount() == 1);
        assertEquals("Harbour City Rowing Club\n", AppHost.visibleText(found));

        find(search.getWindow().getDecorView(), SearchView.class).setQuery("ENGINEERING", false);
        AppHost.waitUntil("the other result", () -> AppHost.visibleText(found).contains("Example Engineering Ltd"));
        clickRow(found, "Example Engineering Ltd");
        shadowOf(selection).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        joinShownGroup((TeamRedGroupDetailsActivity) AppHost.followNextStarted());
    }

    /** From home's Team Red campaign to the donor's group, then Leave; returns the profile opened after. */
    private static MyProfileActivity leaveOwnGroup(MainActivity home) {
        ViewGroup pager = home.findViewById(R.id.view_pager);
        AppHost.waitUntil("the campaigns", () -> AppHost.visibleText(pager).contains("Join Team Red"));
        clickRow(pager, "Join Team Red");
        Activity details = AppHost.followNextStarted();
        View leave = details.findViewById(R.id.leave_button);
        AppHost.waitUntil("the donor's group", () -> leave.isShown());
        leave.performClick();
        MyProfileActivity profile = (MyProfileActivity) AppHost.followNextStarted();
        AppHost.waitUntil("the profile", () -> profile.findViewById(R.id.team_red_group_layout).isEnabled());
        return profile;
    }

    private static MyProfileActivity joinShownGroup(TeamRedGroupDetailsActivity details) {
        View join = details.findViewById(R.id.join_button);
        AppHost.waitUntil("the join button", () -> join.isShown());
        join.performClick();
        MyProfileActivity profile = (MyProfileActivity) AppHost.followNextStarted();
        AppHost.waitUntil("the profile", () -> profile.findViewById(R.id.team_red_group_layout).isEnabled());
        return profile;
    }

    private static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleText(list.getChildAt(i)).contains(text)) {
                View row = list.getChildAt(i);
                View item = row.findViewById(R.id.item);
                (item != null ? item : row).performClick();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + AppHost.visibleText(list));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
