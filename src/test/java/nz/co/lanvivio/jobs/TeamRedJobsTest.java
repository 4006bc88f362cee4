package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import apistub.StandInAccount;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

    /**
     * Covers browsing: the read-more link, the three-group list, and search by name. The search is
     * case-insensitive, since "ENGINEERING" still finds "Example Engineering Ltd".
     */
    @Test
    public void introListsGroupsFromServerAndSearchFindsThemByName() throws Exception {
        // The donor must leave first, because only a donor without a group gets the Team Red intro
        // from the profile.
        MyProfileActivity profile = leave(openOwnGroup(AppHost.startSignedIn()));
        profile.findViewById(R.id.team_red_group_layout).performClick();
        TeamRedActivity intro = (TeamRedActivity) AppHost.followNextStarted();
        intro.findViewById(R.id.read_more_button).performClick();
        // Robolectric's getNextStartedActivity removes this browser intent from its queue, so the
        // activity followed after the next click is the selection screen.
        assertEquals("https://www.donor-service.example/team-red", shadowOf(intro).getNextStartedActivity().getDataString());
        intro.findViewById(R.id.find_a_team_button).performClick();
        TeamRedSelectionActivity selection = (TeamRedSelectionActivity) AppHost.followNextStarted();
        RecyclerView list = selection.findViewById(R.id.list);
        // Waits for exactly three rows. The assertion below then only requires two known names
        // among them, in any order.
        AppHost.waitUntil("the groups", () -> list.getChildCount() == 3);
        String groups = AppHost.visibleText(list);
        assertTrue(groups, groups.contains("Example Engineering Ltd") && groups.contains("Garden City Students"));

        shadowOf(selection).clickMenuItem(R.id.action_team_red_search);
        TeamRedSearchActivity search = (TeamRedSearchActivity) AppHost.followNextStarted();
        RecyclerView found = search.findViewById(R.id.list);
        // The search box is looked up by type in the whole window and waited for, rather than
        // fetched by id, because find returns null until it is in the view tree.
        AppHost.waitUntil("the search box", () -> find(search.getWindow().getDecorView(), SearchView.class) != null);
        SearchView box = find(search.getWindow().getDecorView(), SearchView.class);
        box.setQuery("rowing", false);
        AppHost.waitUntil("the search result", () -> found.getChildCount() == 1);
        assertEquals("Harbour City Rowing Club\n", AppHost.visibleText(found));

        // The donor's own group, found again, is joined again so the donor ends as they began.
        box.setQuery("ENGINEERING", false);
        AppHost.waitUntil("the other result", () -> AppHost.visibleText(found).equals("Example Engineering Ltd\n"));
        clickRow(found, "Example Engineering Ltd");
        // Robolectric does not pass a finished activity's result back on its own. The search
        // screen's result code and intent are handed to the selection screen here, and that should
        // make it start the group details that are followed next.
        shadowOf(selection).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        joinShownGroup((TeamRedGroupDetailsActivity) AppHost.followNextStarted());
    }

    /**
     * Covers membership: the member's view of their own group, leaving, the enquiry link, and
     * joining from the list. After each change the test checks both the profile label and the
     * server's UserInfo.
     */
    @Test
    public void leavingAndJoiningAGroupChangesItOnServerAndProfile() throws Exception {
        Activity own = openOwnGroup(AppHost.startSignedIn());
        String shown = AppHost.visibleText(own.findViewById(R.id.content_view));
        assertTrue(shown, shown.startsWith("Example Engineering Ltd\n170 donations\n25\n123\n41\n6\n"));
        // A member's own group details show no join button; openOwnGroup already waited for the
        // leave button.
        assertTrue(shown, shown.contains("6 donations") && !own.findViewById(R.id.join_button).isShown());

        MyProfileActivity profile = leave(own);
        // With no group, the profile's label is just the generic title.
        assertEquals("Team Red", AppHost.visibleText(profile.findViewById(R.id.team_red_group_label)).trim());
        // Only a string value after the key is ruled out, so this holds whether the server sends
        // teamRedGroupId as null or leaves it out.
        assertFalse(userInfoOnServer().contains("teamRedGroupId\":\""));

        profile.findViewById(R.id.team_red_group_layout).performClick();
        AppHost.followNextStarted().findViewById(R.id.find_a_team_button).performClick();
        TeamRedSelectionActivity selection = (TeamRedSelectionActivity) AppHost.followNextStarted();
        RecyclerView list = selection.findViewById(R.id.list);
        AppHost.waitUntil("the groups", () -> list.getChildCount() == 3);
        shadowOf(selection).clickMenuItem(R.id.action_team_red_enquiry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // Read only after the dialog's positive button is clicked, so it is the dialog's action
        // that starts this link.
        assertEquals("https://www.lanvivio.co.nz/teamred/make-an-enquiry/", shadowOf(selection).getNextStartedActivity().getDataString());

        clickRow(list, "Example Engineering Ltd");
        TeamRedGroupDetailsActivity group = (TeamRedGroupDetailsActivity) AppHost.followNextStarted();
        AppHost.waitUntil("the group", () -> group.findViewById(R.id.join_button).isShown());
        assertEquals("24", AppHost.visibleText(group.findViewById(R.id.members_text_view)).trim());
        MyProfileActivity joined = joinShownGroup(group);
        // The label is filled in later, so the test waits for any sign of the group before
        // asserting the exact text with its count.
        AppHost.waitUntil("the group on the profile", () -> AppHost.visibleText(joined.findViewById(R.id.team_red_group_label)).contains("Example"));
        assertEquals("Example Engineering Ltd (170)", AppHost.visibleText(joined.findViewById(R.id.team_red_group_label)).trim());
        assertTrue(userInfoOnServer().contains("teamRedGroupId\":\"T-01\""));
    }

    /** Home's Team Red campaign takes a member straight to the group's details. */
    private static Activity openOwnGroup(MainActivity home) {
        ViewGroup pager = home.findViewById(R.id.view_pager);
        // Rows of the campaigns pager are read only after their text appears; clickRow then picks
        // the Team Red campaign by that text.
        AppHost.waitUntil("the campaigns", () -> AppHost.visibleText(pager).contains("Join Team Red"));
        clickRow(pager, "Join Team Red");
        Activity details = AppHost.followNextStarted();
        AppHost.waitUntil("the donor's group", () -> details.findViewById(R.id.leave_button).isShown());
        return details;
    }

    /** Leave on the group's details; returns the profile the app opens after. */
    private static MyProfileActivity leave(Activity details) {
        details.findViewById(R.id.leave_button).performClick();
        MyProfileActivity profile = (MyProfileActivity) AppHost.followNextStarted();
        // Returns only once the profile's Team Red row is enabled, which is what callers click or
        // read next.
        AppHost.waitUntil("the profile", () -> profile.findViewById(R.id.team_red_group_layout).isEnabled());
        return profile;
    }

    private static String userInfoOnServer() throws Exception {
        // The server's base URL comes from the donor.api.base system property and must end with a
        // slash, since the path is appended directly.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("donor.api.base") + "api/Account/v1/UserInfo").openConnection();
        http.setRequestProperty("Authorization", "Bearer " + StandInAccount.ACCESS_TOKEN);
        try (InputStream in = http.getInputStream()) {
            // The "\A" delimiter makes the whole response a single token. An empty body would make
            // next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Waits for the join button, clicks it, and returns the profile the app opens afterwards once
     * its Team Red row is enabled.
     */
    private static MyProfileActivity joinShownGroup(TeamRedGroupDetailsActivity details) {
        View join = details.findViewById(R.id.join_button);
        AppHost.waitUntil("the join button", () -> join.isShown());
        join.performClick();
        MyProfileActivity profile = (MyProfileActivity) AppHost.followNextStarted();
        AppHost.waitUntil("the profile", () -> profile.findViewById(R.id.team_red_group_layout).isEnabled());
        return profile;
    }

    /**
     * Clicks the first child of the list whose visible text contains the given text. For a
     * RecyclerView that means only rows currently attached.
     */
    private static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleText(list.getChildAt(i)).contains(text)) {
                View row = list.getChildAt(i);
                View item = row.findViewById(R.id.item);
                (item != null ? item : row).performClick();
                return;
            }
        }
        // Failing with the list's visible text shows in the report which rows were on screen.
        throw new AssertionError("no row with " + text + " in " + AppHost.visibleText(list));
    }

    /**
     * Searches depth-first, checking the view itself before its children, and returns the first
     * view of the given type. It returns null when no such view exists.
     */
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
