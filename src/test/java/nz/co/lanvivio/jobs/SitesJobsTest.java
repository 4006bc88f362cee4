/*
 * Covers donation sites end to end under Robolectric: the map with its markers, browsing region,
 * city and suburb lists, address search, blood centres, stock levels and favourites. Each test
 * starts from AppHost, opens screens through the navigation drawer or menu items, and follows the
 * started activities one at a time. Multi-screen flows collect their screens in a list with
 * browse, then pass results back down the chain with returnResult. Favourites changed on the local
 * server are reset after every test, through the same HTTP helper the assertions use to read them.
 * find and tap walk the view tree by exact text, the way a donor reads and touches the screen.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import apistub.StandInAccount;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import device.DeviceMap;
import device.ShadowMapView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.infrastructure.data.view.MapMarkerViewModel;
import nz.co.lanvivio.ui.activities.BookAppointmentActivity;
import nz.co.lanvivio.ui.activities.LocationsActivity;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.RegionsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** Donation sites on the map, by region, by search, blood centres, stock levels, favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SitesJobsTest {

    /** The donor has let the app use the location, and the device is in central Auckland. */
    @Before
    public void deviceInAuckland() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        moveDeviceTo(-36.8485, 174.7633);
    }

    private static void moveDeviceTo(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current wall-clock time, as a fresh GPS fix would be.
        here.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow LocationManager as the GPS provider's latest location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void mapShowsAMarkerPerSiteAndBooksFromATappedOne() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startSignedIn());
        DeviceMap map = map(locations);
        // every site of the server's data but the one booked only with a unique code
        assertEquals(7, map.markers().size());
        Marker drive = marker(map, "North Shore Rugby Club");
        // The rugby club's icon must differ from both centres' icons, so the check fails if every
        // marker shares one icon.
        assertNotEquals(map.icon(drive), map.icon(marker(map, "Manukau Donor Centre")));
        assertNotEquals(map.icon(drive), map.icon(marker(map, "Lower Hutt Events Centre")));
        // Kept to show that selecting the marker swaps its icon.
        Object unselected = map.icon(drive);

        map.tap(drive);
        // Gives the details panel time to fill in after the tap.
        AppHost.idle(1000);
        AppHost.capture(locations, "map-site");
        String text = AppHost.visibleText(locations.findViewById(R.id.marker_details_layout));
        // The message argument puts the panel's actual text into any failure report.
        assertTrue(text, text.contains("North Shore Rugby Club") && text.contains("47 Test Terrace"));
        assertNotEquals(unselected, map.icon(drive));
        // the server's Last-Modified is kept for the next request's If-Modified-Since
        assertNotEquals("2000-01-01", PreferenceManager.getDefaultSharedPreferences(locations).getString("last_update_locations_pref", "2000-01-01"));

        locations.findViewById(R.id.view_schedule_button).performClick();
        // The schedule button starts the booking screen for the tapped site, whose address then
        // shows there.
        Activity booking = AppHost.followNextStarted();
        AppHost.idle(2000);
        AppHost.capture(booking, "map-book");
        assertTrue(booking instanceof BookAppointmentActivity);
        assertTrue(AppHost.visibleText(booking.getWindow().getDecorView()).contains("47 Test Terrace, Takapuna"));
    }

    @Test
    public void browsingRegionCitySuburbSiteForTheMapShowsThePickedSite() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startHome());
        // Calls the options handler directly with a RoboMenuItem, as a tap on the list action
        // would, which starts the regions list.
        locations.onOptionsItemSelected(new RoboMenuItem(R.id.action_nav_list_locations));
        // Index 0 is the map and 1 the regions list; each of the three names adds the screen it
        // opened, so index 4 lists the Takapuna sites.
        List<Activity> screens = browse(locations, "Auckland", "Auckland", "Takapuna");
        AppHost.capture(screens.get(4), "browse-sites");
        tap(screens.get(4), "North Shore Rugby Club");

        // Walks back from the sites list to the map, feeding each screen's result to the one
        // before it: 4 to 3, 3 to 2, 2 to 1, then 1 to the map.
        for (int i = 4; i > 0; i--) returnResult(screens.get(i), screens.get(i - 1));
        AppHost.capture(locations, "browse-map");
        String text = AppHost.visibleText(locations.findViewById(R.id.marker_details_layout));
        assertTrue(text, text.contains("North Shore Rugby Club"));
    }

    @Test
    public void myLocationCentresTheMapWhereTheDonorHasSinceMoved() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startHome());
        // Moves the fix over four degrees further south after the map has opened, so centring on
        // the starting fix would fail the check.
        moveDeviceTo(-41.2865, 174.7762);
        AppHost.idle(500);
        locations.findViewById(R.id.my_location_button).performClick();
        AppHost.idle(500);
        // A tolerance of 1e-6 degrees allows for floating-point rounding in the camera position.
        assertEquals(-41.2865, map(locations).googleMap.getCameraPosition().target.latitude, 1e-6);
    }

    /** A token the server no longer takes: the sites and favourites requests end the session. */
    @Test
    public void anEndedSessionOnTheMapAsksToSignInAgain() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        // Swaps in a token the server refuses, so the map's requests fail as an ended session.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("access_token", "stand-in-token:ended").apply();
        openFromDrawer(home, R.id.action_nav_our_locations);
        waitForTheSessionExpiredMessage();
        // Ending the session also removes the saved token.
        assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("access_token", null));
    }

    @Test
    public void aRegionWithNoCitiesListsItsSitesAndHandsThePickedOneToTheMap() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startHome());
        locations.onOptionsItemSelected(new RoboMenuItem(R.id.action_nav_list_locations));
        RegionsActivity regions = (RegionsActivity) AppHost.followNextStarted();
        // what the region list does for a region whose sites name no city
        regions.goToSites(0, "Northland");
        // The sites screen is started straight from the region, with no city step between.
        Activity sites = AppHost.followNextStarted();
        tap(sites, "Whangarei Community Hall");
        // Results go back in two hops: sites to regions, then regions to the map.
        returnResult(sites, regions);
        returnResult(regions, locations);
        String text = AppHost.visibleText(locations.findViewById(R.id.marker_details_layout));
        assertTrue(text, text.contains("Whangarei Community Hall"));
    }

    @Test
    public void browsingRegionCitySuburbSiteWhenBookingBooksThePickedSite() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        home.findViewById(R.id.book_button).performClick();
        Activity book = AppHost.followNextStarted();
        book.findViewById(R.id.select_location_card_view).performClick();
        Activity select = AppHost.followNextStarted();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_nav_list_locations));
        // With four names, the list holds six screens; the last tap, on the site itself, starts
        // the booking screen.
        List<Activity> screens = browse(select, "Auckland", "Auckland", "Takapuna", "North Shore Rugby Club");

        Activity booking = screens.get(5);
        assertTrue(booking instanceof BookAppointmentActivity);
        assertTrue(AppHost.visibleText(booking.getWindow().getDecorView()).contains("47 Test Terrace, Takapuna"));
    }

    @Test
    public void browsingOthersListsTheSitesWithNoSuburb() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startHome());
        locations.onOptionsItemSelected(new RoboMenuItem(R.id.action_nav_list_locations));
        // "Others" groups the city's sites that have no suburb; index 4 is the screen it opened.
        Activity sites = browse(locations, "Canterbury", "Christchurch", "Others").get(4);
        AppHost.capture(sites, "23-others-sites");
        String text = AppHost.visibleText(sites.getWindow().getDecorView());
        assertTrue(text, text.contains("Christchurch Donor Centre") && !text.contains("Example Workplace Drive"));
    }

    @Test
    public void searchingSitesByAddressForTheMapShowsThePickedSite() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startHome());
        locations.onOptionsItemSelected(new RoboMenuItem(R.id.action_nav_search_locations));
        Activity search = AppHost.followNextStarted();
        // The search field may appear after the screen opens, so the wait polls the view tree for
        // any shown EditText.
        AppHost.waitUntil("the search field", () -> find(search.getWindow().getDecorView(), EditText.class) != null);
        ((EditText) find(search.getWindow().getDecorView(), EditText.class)).setText("Sample");
        // Gives filtering time to run after the text change.
        AppHost.idle(1000);
        AppHost.capture(search, "search");
        String found = AppHost.visibleText(search.findViewById(R.id.list));
        assertTrue(found, found.contains("Manukau Donor Centre") && found.contains("Lower Hutt Events Centre") && !found.contains("Rugby"));

        tap(search, "Manukau Donor Centre");
        // The search screen finishes with the picked site, and the map shows its details once the
        // result is delivered.
        returnResult(search, locations);
        String text = AppHost.visibleText(locations.findViewById(R.id.marker_details_layout));
        assertTrue(text, text.contains("Manukau Donor Centre") && text.contains("22 Sample Street"));
    }

    @Test
    public void bloodCentresListOpensACentresWebsite() throws Exception {
        // The drawer's settings item opens the help screen that lists the blood centres and stock
        // entries.
        Activity help = openFromDrawer(AppHost.startHome(), R.id.action_nav_settings);
        tap(help, "Our blood centres");
        Activity centres = AppHost.followNextStarted();
        // The Christchurch row is the sign that the list has loaded before its text is read.
        AppHost.waitUntil("the centres", () -> find(centres.getWindow().getDecorView(), "Christchurch Donor Centre") != null);
        AppHost.capture(centres, "centres");
        String text = AppHost.visibleText(centres.findViewById(R.id.list));
        assertTrue(text, text.contains("Auckland Central Donor Centre") && text.contains("Manukau Donor Centre")
                && text.contains("Wellington Donor Centre") && text.contains("04 000 0201") && !text.contains("Rugby"));

        tap(centres, "Wellington Donor Centre");
        Intent link = shadowOf(centres).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Tapping a centre opens its web page in an outside app through ACTION_VIEW.
        assertEquals("https://www.donor-service.example/centres/wellington", link.getDataString());
    }

    @Test
    public void stockLevelsShowTheDonorsTypeFirstThenPlasmaAndBook() throws Exception {
        Activity help = openFromDrawer(AppHost.startSignedIn(), R.id.action_nav_settings);
        tap(help, "Blood stock levels");
        Activity stock = AppHost.followNextStarted();
        // Waits on a view whose whole text is exactly AB, since find does not match partial text.
        AppHost.waitUntil("the blood stock", () -> find(stock.getWindow().getDecorView(), "AB") != null);
        AppHost.capture(stock, "stock-blood");
        // the donor's own type (O+: 1350 units, 150 used a day) on top, the other seven below
        assertEquals("O\n+\n9 days\n", AppHost.visibleText(stock.findViewById(R.id.top_tube_container)));
        String others = AppHost.visibleText(stock.findViewById(R.id.tubes_container_bottom_row));
        // The other types sit in the bottom row and leave out the donor's own O+.
        assertTrue(others, others.contains("B\n-\n5 days") && !others.contains("O\n+"));

        // Tapping the Plasma text switches the labels on this screen to plasma figures.
        tap(stock, "Plasma");
        AppHost.capture(stock, "stock-plasma");
        assertEquals("640", ((TextView) stock.findViewById(R.id.label_current_stock_level)).getText().toString());
        assertEquals("1000", ((TextView) stock.findViewById(R.id.label_top_right)).getText().toString());

        stock.findViewById(R.id.btn_book_appointment).performClick();
        Activity booking = AppHost.followNextStarted();
        assertTrue(booking instanceof BookAppointmentActivity);
        AppHost.waitUntil("the booking screen's site", () -> booking.findViewById(R.id.select_date_time_card_view).isShown());
    }

    @Test
    public void favouritesListAddedFromTheMapAndRemovedBySwipeOnTheServer() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startSignedIn());
        // The Favourites tab lists the server's favourites, which restoreFavourites resets to
        // these two sites after every test.
        tap(locations, "Favourites");
        AppHost.capture(locations, "favourites");
        String list = AppHost.visibleText(locations.findViewById(R.id.list));
        assertTrue(list, list.contains("Auckland Central Donor Centre") && list.contains("Whangarei Community Hall"));

        tap(locations, "Map");
        map(locations).tap(marker(map(locations), "North Shore Rugby Club"));
        AppHost.idle(500);
        locations.findViewById(R.id.favourite_button).performClick();
        // Polls the server's list rather than the screen, so the check does not rest on what the
        // app shows.
        AppHost.waitUntil("the site added", () -> favouritesOnServer().contains("S-AKL-D2"));
        AppHost.idle(1000);
        assertEquals("Added to your favourite locations", ((TextView) locations.findViewById(R.id.favourite_message_text_view)).getText().toString());
        assertTrue(locations.findViewById(R.id.added_to_favourites_icon).isShown());

        tap(locations, "Favourites");
        RecyclerView rows = locations.findViewById(R.id.list);
        assertTrue(AppHost.visibleText(rows).contains("North Shore Rugby Club"));
        // Whangarei is expected in the last laid-out row, which is the one swiped.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        assertTrue(AppHost.visibleText(row).contains("Whangarei Community Hall"));
        // The swipe reveals the row's delete button; tapping it brings up a confirmation dialog.
        swipeLeft(row);
        AppHost.capture(locations, "favourites-swiped");
        row.findViewById(R.id.delete_button).performClick();
        AppHost.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server to drop S-WHG-D1 before reading the list again.
        AppHost.waitUntil("the site removed", () -> !favouritesOnServer().contains("S-WHG-D1"));
        AppHost.idle(1000);
        AppHost.capture(locations, "favourites-removed");
        list = AppHost.visibleText(rows);
        assertTrue(list, list.contains("North Shore Rugby Club") && !list.contains("Whangarei"));
        // Compared as sets because the server's order is not checked: S-AKL-01 stays from the
        // reset data, S-AKL-D2 was added and S-WHG-D1 removed.
        assertEquals(new HashSet<>(Arrays.asList("S-AKL-01", "S-AKL-D2")), new HashSet<>(favouritesOnServer()));
    }

    @Test
    public void aFavouriteThatCannotBeSavedEndsItsLoadingWithTheServerErrorBanner() throws Exception {
        LocationsActivity locations = openLocations(AppHost.startSignedIn());
        map(locations).tap(marker(map(locations), "North Shore Rugby Club"));
        AppHost.idle(500);
        // With the server down, the favourite request fails; the finally block brings it back so
        // later tests and restoreFavourites can reach it.
        AppHost.SERVER.setDown(true);
        try {
            locations.findViewById(R.id.favourite_button).performClick();
            View progress = locations.findViewById(R.id.favourite_progress_bar);
            AppHost.waitUntil("the favourite's loading to end", () -> progress.getVisibility() != View.VISIBLE);
            // After the failure, the button keeps its click listener, so the donor can try again.
            assertTrue(locations.findViewById(R.id.favourite_button).hasOnClickListeners());
            String banner = locations.getString(R.string.snackbar_server_error);
            AppHost.waitUntil("the server-error banner", () -> AppHost.visibleText(locations.getWindow().getDecorView()).contains(banner));
        } finally {
            AppHost.SERVER.setDown(false);
        }
    }

    /** The server outlives a test, so its favourites go back to those of its data file. */
    @After
    public void restoreFavourites() throws IOException {
        // JUnit runs this even when a test fails, so every test starts from the same two
        // favourites whatever the one before changed.
        server("POST", "api/Account/v1/FavouriteLocations", "{\"donorSiteIds\":[\"S-AKL-01\",\"S-WHG-D1\"]}");
    }

    private static Activity openFromDrawer(Activity from, int item) {
        ((NavigationView) from.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Follows the activity the menu item started.
        return AppHost.followNextStarted();
    }

    private static LocationsActivity openLocations(Activity from) {
        LocationsActivity locations = (LocationsActivity) openFromDrawer(from, R.id.action_nav_our_locations);
        // Waits for the sites to reach the map; the idle afterwards lets the camera and panels
        // settle.
        AppHost.waitUntil("the sites on the map", () -> map(locations).markers().size() > 1);
        AppHost.idle(1000);
        return locations;
    }

    static void waitForTheSessionExpiredMessage() {
        String expired = RuntimeEnvironment.getApplication().getString(R.string.msg_session_expired);
        // Checks for a dialog first, so a null latest dialog does not throw while waiting; the
        // text is compared with the app's own string resource.
        AppHost.waitUntil("the session-expired message", () -> ShadowDialog.getLatestDialog() != null
                && AppHost.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(expired));
    }

    private static DeviceMap map(Activity activity) {
        // The map view's shadow holds the DeviceMap the tests use to read markers and tap them.
        return ((ShadowMapView) Shadow.extract(activity.findViewById(R.id.map_view))).map();
    }

    private static Marker marker(DeviceMap map, String siteName) {
        for (Marker marker : map.markers()) {
            // Markers whose tag is not a MapMarkerViewModel are skipped; the first with an equal
            // site name wins.
            if (marker.getTag() instanceof MapMarkerViewModel && ((MapMarkerViewModel) marker.getTag()).getLocation().getSiteName().equals(siteName)) return marker;
        }
        // An AssertionError makes a missing site read as a test failure rather than an error.
        throw new AssertionError("no marker for " + siteName);
    }

    /** Taps the shown text as a finger would: a list row, or the nearest view that takes clicks. */
    private static void tap(Activity activity, String text) {
        // Waits first, since the text may come from a later load.
        AppHost.waitUntil(text + " on screen", () -> find(activity.getWindow().getDecorView(), text) != null);
        // Walks from the matched text view up through its parents to the root.
        for (View v = find(activity.getWindow().getDecorView(), text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Checked before isClickable, so a row inside a list gets an item click, which reaches
            // the list's item listener, rather than a plain click.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            // Otherwise the nearest clickable ancestor takes the click; if there is none, nothing
            // is clicked and the wait below still runs.
            if (v.isClickable()) {
                v.performClick();
                break;
            }
        }
        // Half a second for the click's work, such as starting a screen, to settle.
        AppHost.idle(500);
    }

    /**
     * From a screen that has just started the regions list, taps each name on the screen the
     * previous step started; returns that screen and every screen started after it, in order.
     */
    private static List<Activity> browse(Activity from, String... names) {
        // The list starts with the caller and the regions screen it already started, so the first
        // name is tapped on the regions list.
        List<Activity> screens = new ArrayList<>(List.of(from, AppHost.followNextStarted()));
        for (String name : names) {
            // Each name is tapped on the newest screen, and whatever it starts is appended: three
            // names give five screens.
            tap(screens.get(screens.size() - 1), name);
            screens.add(AppHost.followNextStarted());
        }
        return screens;
    }

    /** The first shown view that is of the type (a Class) or a TextView showing the text (a String). */
    private static View find(View view, Object what) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (!view.isShown()) return null;
        // A Class matches by type, anything else by a TextView's exact text.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && ((TextView) view).getText().toString().equals(what)) return view;
        if (!(view instanceof ViewGroup)) return null;
        // Depth-first over children in order, so the first match found wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the result a finished screen set back to the screen that started it for one. */
    private static void returnResult(Activity finished, Activity caller) {
        // Guards against delivering a result from a screen that never finished.
        assertTrue(finished.isFinishing());
        // The finished screen's own starting intent is passed as the request, with its result code
        // and data as the reply.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppHost.idle(1000);
    }

    /** A finger dragging the view leftwards across most of its width. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 pixels inside the right edge, at mid-height.
        float y = view.getHeight() / 2f, x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each a fifteenth of the width further left; for a 1080-pixel
            // row the finger goes 1070, 998 and so on down to 350.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - i * view.getWidth() / 15f, y, 0));
        }
        // Lifts 500 ms after the press at two thirds of the width left of the start, the same
        // point the last move reached.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x - view.getWidth() * 2 / 3f, y, 0));
        AppHost.idle(1000);
    }

    private static List<String> favouritesOnServer() {
        List<String> ids = new ArrayList<>();
        try {
            // Each favourite is an object in a JSON array; only its siteId is kept.
            for (JsonElement site : JsonParser.parseString(server("GET", "api/Account/v1/FavouriteLocations", null)).getAsJsonArray()) {
                ids.add(site.getAsJsonObject().get("siteId").getAsString());
            }
        } catch (IOException e) {
            // Wrapped unchecked so the helper fits inside waitUntil lambdas.
            throw new IllegalStateException(e);
        }
        return ids;
    }

    /** A call to the API stand-in as the signed-in donor. */
    private static String server(String method, String path, String json) throws IOException {
        // Goes straight to the server on the loopback address, on the port AppHost.SERVER reports,
        // without passing through the app.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER.port() + "/" + path).openConnection();
        http.setRequestMethod(method);
        // Authenticates as the account the tests sign in with, so favourites are read and written
        // for that donor.
        http.setRequestProperty("Authorization", "Bearer " + StandInAccount.ACCESS_TOKEN);
        if (json != null) {
            // setDoOutput must be set before getOutputStream; only requests with a body send one.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
            // Lines are joined with newlines, so a trailing line break is dropped.
            return in.lines().collect(Collectors.joining("\n"));
        }
    }
}
