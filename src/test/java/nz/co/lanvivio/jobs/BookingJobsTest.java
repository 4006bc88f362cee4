/*
 * Walks the booking screens as a donor taps through them, from booking through date, day and
 * time-slot pickers to the appointment details, and checks each result against the server's own
 * HTTP API queried through server() with the StandInAccount token. Each test starts as a new
 * process and ends by cancelling every upcoming appointment, because the server keeps its state
 * across tests. reserve follows each started activity in turn, then hands results back up the
 * chain with back(), as the system would when each child finishes; confirm taps Book, answers yes
 * and follows to the details screen. View lookup goes through find, a depth-first search over
 * shown views that both tappable and count build on.
 */
package nz.co.lanvivio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import apistub.StandInAccount;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.identity.client.PublicClientApplication;
import device.DeviceMap;
import device.ShadowMapFragment;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Predicate;
import nz.co.lanvivio.AppHost;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.infrastructure.utils.AppointmentBookingHelperKt;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.fragments.AppointmentDetailsFragment;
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
import org.robolectric.shadows.ShadowToast;

/** Booking and managing appointments, and the booking rules of the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookingJobsTest {

    /**
     * The address shown for site S-AKL-01 bookings; it is also checked to be gone from My
     * appointments after cancelling.
     */
    private static final String CENTRE = "10 Example Road, Level 1, Grafton, Auckland";

    /** As in a new process: the app's Kodein singletons are made again for this test's application. */
    @Before
    public void freshProcess() {
        AppHost.freshProcess();
    }

    /** The API stand-in outlives a test, so what a test booked is cancelled through its API. */
    @After
    public void cancelWhatWasBooked() throws IOException {
        // Every appointment from now on is cancelled by id with a form POST, so the next test
        // starts with none upcoming.
        for (JsonElement booked : upcoming()) {
            server("api/appointment/v1/cancel", "appointmentId=" + id(booked.getAsJsonObject()));
        }
    }

    @Test
    public void datesAndTimeSlotsOfAPickedSiteComeFromTheServer() throws Exception {
        Activity book = openBooking(AppHost.startSignedIn());
        book.findViewById(R.id.select_location_card_view).performClick();
        Activity select = AppHost.followNextStarted();
        // The search menu item opens the site search screen.
        select.onOptionsItemSelected(new RoboMenuItem(R.id.action_nav_search_locations));
        Activity search = AppHost.followNextStarted();
        AppHost.idle(300);
        ((SearchView) find(search.getWindow().getDecorView(), v -> v instanceof SearchView)).setQuery("Manukau", false);
        tappable(search.findViewById(R.id.list), 0).performClick();
        AppHost.followNextStarted(); // booking at the picked site, which opens its dates at once
        Activity dates = AppHost.followNextStarted();
        // The server's first date for site S-AKL-02; the first ten characters of its ISO date-time
        // are the yyyy-MM-dd part.
        LocalDate day = LocalDate.parse(server("api/appointment/v1/dateslots?siteId=S-AKL-02", null)
                .getAsJsonArray().get(0).getAsJsonObject().get("date").getAsString().substring(0, 10));
        View firstDay = tappable(dates.findViewById(R.id.day_picker_calendar_list), 0);
        // The first day in the calendar list must show that date's day of month.
        assertEquals(String.valueOf(day.getDayOfMonth()), ((TextView) firstDay).getText().toString());
        firstDay.performClick();
        Activity days = AppHost.followNextStarted();
        tappable(days.findViewById(R.id.availability_view), 0).performClick();
        Activity slots = AppHost.followNextStarted();
        // Waits for the slots to appear before they are counted.
        tappable(slots.findViewById(R.id.availability_view), 0);
        // The first hour of that day with a free place, and its free slots, as the server counts them
        JsonArray free = freeSlots("S-AKL-02", day, day.plusDays(1));
        // The first 13 characters of an ISO date-time are the date and hour (yyyy-MM-ddTHH), so
        // slots sharing that prefix fall in the same hour.
        String hour = time(earliest(free)).substring(0, 13);
        int inHour = 0;
        // Counts the free slots in that hour; each match adds one.
        for (JsonElement slot : free) inHour += time(slot).startsWith(hour) ? 1 : 0;
        // The screen must offer exactly as many tappable slots as the server has free in that
        // hour.
        assertEquals(inHour, count(slots.findViewById(R.id.availability_view), BookingJobsTest::tappable));
        assertTrue(text(slots).contains(day.format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.getDefault()))));
    }

    @Test
    public void aReservedSlotIsBookedAndShownInItsDetails() throws Exception {
        Activity details = bookFirstSlot(AppHost.startSignedIn());
        JsonArray booked = upcoming();
        // Exactly one appointment, the one just booked; the array's text is the failure message.
        assertEquals(booked.toString(), 1, booked.size());
        assertEquals("S-AKL-01", booked.get(0).getAsJsonObject().get("donationSiteId").getAsString());
        String shown = text(details);
        // The details show the confirmation, the centre's address and the booked start time.
        assertTrue(shown, shown.contains("Appointment confirmed") && shown.contains(CENTRE) && shown.contains(timeOf(booked.get(0))));
    }

    @Test
    public void aUniqueCodeFromTheDrawerBooksAtItsSite() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_nav_unique_code, 0);
        AppHost.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.unique_code_edit_text)).setText("teamday24");
        dialog.findViewById(R.id.doneButton).performClick();
        Activity book = AppHost.followNextStarted();
        assertTrue(text(book).contains("TEAMDAY24"));
        // The code's site is preset, so the first free slot there is reserved and confirmed.
        Activity details = confirm(reserve(book, 0));
        JsonArray booked = upcoming();
        assertEquals("S-CHC-D4", booked.get(0).getAsJsonObject().get("donationSiteId").getAsString());
        assertTrue(text(details).contains("9 Office Park, Addington, Christchurch"));
    }

    @Test
    public void reschedulingFromTheDetailsMovesTheAppointment() throws Exception {
        Activity details = bookFirstSlot(AppHost.startSignedIn());
        JsonObject before = upcoming().get(0).getAsJsonObject();
        details.findViewById(R.id.reschedule_button).performClick();
        // The next day with free times: today's first hour may hold only the booked time once the rest of it has passed
        Activity moved = confirm(reserve(AppHost.followNextStarted(), 1, 0));
        JsonArray after = upcoming();
        assertEquals(1, after.size());
        // Rescheduling leaves one appointment, but with a new id and a new time.
        assertNotEquals(id(before), id(after.get(0).getAsJsonObject()));
        assertNotEquals(time(before), time(after.get(0)));
        assertTrue(text(moved).contains(timeOf(after.get(0))));
    }

    @Test
    public void myAppointmentsOpensTheDetailsAndCancellingFreesTheSlot() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        bookFirstSlot(home);
        JsonObject booked = upcoming().get(0).getAsJsonObject();
        // Free places in the booked slot before cancelling, to compare with afterwards.
        int left = free(booked);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.action_nav_my_appointment, 0);
        Activity list = AppHost.followNextStarted();
        tappable(list.findViewById(R.id.list), 0).performClick();
        Activity details = AppHost.followNextStarted();
        AppHost.idle(300);
        // The details pane is found among the framework fragments by its class.
        android.app.Fragment pane = details.getFragmentManager().getFragments().stream().filter(f -> f instanceof AppointmentDetailsFragment).findFirst().get();
        // The map shadow exposes the DeviceMap, so the marker's position and icon can be read.
        DeviceMap preview = ((ShadowMapFragment) Shadow.extract(pane.getChildFragmentManager().findFragmentById(R.id.map_view))).map();
        assertEquals(new LatLng(-36.8601, 174.7712), preview.markers().get(0).getPosition());
        assertEquals(R.drawable.donation_site_type_donor_centre_marker, preview.icon(preview.markers().get(0)));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:09 000 0101"));
        shadowOf(details.getPackageManager()).addResolveInfoForIntent(dial, new ResolveInfo()); // the device has a dialer
        details.findViewById(R.id.phone_layout).performClick();
        // The phone row dials the site's number through ACTION_DIAL.
        assertEquals(dial.getData(), shadowOf(details).getNextStartedActivity().getData());
        details.findViewById(R.id.navigate_layout).performClick();
        // The navigate row opens a maps URL with the site as destination address.
        assertEquals("http://maps.google.com/maps?daddr=-36.8601,174.7712", shadowOf(details).getNextStartedActivity().getDataString());
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        // Sharing starts a chooser whose wrapped intent is plain text.
        assertEquals("text/plain", shadowOf(details).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        details.findViewById(R.id.hearing_assistance_layout).performClick();
        AppHost.idle(300);
        // Hearing assistance shows a message and is confirmed with the positive button.
        assertEquals(details.getString(R.string.msg_hearing_assistance_disabled_appointment_information), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        details.findViewById(R.id.cancel_appointment_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE); // yes, cancel it
        answer(DialogInterface.BUTTON_POSITIVE); // the reminder
        // Hands the finished details' result back to the list so it refreshes.
        back(details, list);
        AppHost.idle(1000);
        assertEquals(0, upcoming().size());
        // Cancelling gives the place back, so one more is free in that slot.
        assertEquals(left + 1, free(booked));
        assertFalse(text(list).contains(CENTRE));
    }

    @Test
    public void theAppointmentGoesToTheCalendarAndOutAsAnIcsFile() throws Exception {
        Activity details = bookFirstSlot(AppHost.startSignedIn());
        // The appointment time has no zone and is read as device local time, then turned into
        // epoch milliseconds.
        long start = LocalDateTime.parse(time(upcoming().get(0))).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Option 0 of the calendar list inserts an event, option 1 shares an .ics file.
        chooseCalendarOption(details, 0);
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Blood Donation - Auckland Central Donor Centre", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(start, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        chooseCalendarOption(details, 1);
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/calendar", send.getType());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("nz.co.lanvivio.app.fileprovider", file.getAuthority());
        String ics = new String(details.getContentResolver().openInputStream(file).readAllBytes(), StandardCharsets.UTF_8);
        // DTSTART is in UTC; for example, at a +12:00 offset a local start of 09:00:00 is written
        // as 210000Z on the previous day.
        String utcStart = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(start));
        assertTrue(ics, ics.contains(":Blood Donation - Auckland Central Donor Centre") && ics.contains("DTSTART:" + utcStart));
        // With activity checks on, starting an intent that no app resolves fails, which makes
        // option 0 show the not-supported toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a device with no calendar app
        chooseCalendarOption(details, 0);
        assertEquals("Not_supported_by_this_device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookAnotherHoldsTheSitesNextFreeSlotAndBooksIt() throws Exception {
        Activity details = bookFirstSlot(AppHost.startSignedIn());
        // Read before tapping Book another, because the app's hold on that slot then makes it the
        // one confirmed.
        JsonObject nextFree = firstFreeSlot();
        details.findViewById(R.id.book_another_button).performClick();
        Activity next = confirm(AppHost.followNextStarted());
        JsonArray booked = upcoming();
        assertEquals(2, booked.size());
        assertEquals("S-AKL-01", booked.get(1).getAsJsonObject().get("donationSiteId").getAsString());
        // The second appointment takes the slot that was earliest and free before the tap.
        assertEquals(time(nextFree), time(booked.get(1)));
        assertTrue(text(next).contains(timeOf(booked.get(1))));
    }

    /** The stand-in's booking rules: a hold takes a place, and only the donor's latest hold can be confirmed. */
    @Test
    public void onlyTheDonorsLatestHoldCanBeConfirmed() throws Exception {
        MainActivity home = AppHost.startSignedIn();
        // The first booking screen holds the earliest free slot.
        Activity first = reserve(openBooking(home), 0);
        // With the first hold in place, the earliest free slot and its count of places.
        JsonObject slot = firstFreeSlot();
        reserve(openBooking(home), 0); // the same time again: the server lets the first hold go
        // The second hold at the same time leaves the same slot earliest with the same free count.
        assertEquals(time(slot), time(firstFreeSlot()));
        assertEquals(slot.get("available").getAsInt(), firstFreeSlot().get("available").getAsInt()); // one place held, not two
        // Only the first booking screen stays resumed, so it is the one that hears the server's
        // refusal.
        front(first);
        tapBook(first);
        assertEquals("Sorry this time slot is not available. Please re\u00adselect a different time slot.", message());
        // After the refusal the Book button stays disabled and nothing is booked.
        assertFalse(first.findViewById(R.id.make_booking_button).isEnabled());
        assertEquals(0, upcoming().size());
    }

    /** The code's own rule: a hold reserved over ten minutes ago is not sent to the server. */
    @Test
    public void aHoldOlderThanTenMinutesIsNotConfirmed() throws Exception {
        Activity book = reserve(openBooking(AppHost.startSignedIn()), 0);
        AppointmentBookingHelperKt.setAppointmentReservedAtMilliseconds(
                PreferenceManager.getDefaultSharedPreferences(book), System.currentTimeMillis() - 10 * 60_000); // the donor waited
        tapBook(book);
        assertEquals("Please restart the reschedule process.", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering the message closes the booking screen without booking.
        assertTrue(book.isFinishing());
        assertEquals(0, upcoming().size());
    }

    @Test
    public void aTherapeuticDonorIsToldToContactTheServiceInsteadOfBooking() {
        // Chooses which account the next sign-in returns.
        PublicClientApplication.nextSignInEmail = "therapeutic@example.org";
        MainActivity home = AppHost.startSignedIn();
        home.findViewById(R.id.book_button).performClick();
        AppHost.idle(300);
        assertEquals(home.getString(R.string.book_appointment_cannot_reschedule_therapeutic), message());
        // No booking screen starts for this donor.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The server refuses a donor under 16 or 81 and over on the day; the app names both limits. */
    @Test
    public void aDonorTurning81CannotReserveATimeAfterTheBirthday() {
        // Chooses the account whose age makes the server refuse the slot.
        PublicClientApplication.nextSignInEmail = "turning.81@example.org";
        Activity book = openBooking(AppHost.startSignedIn());
        AppHost.waitUntil("the site", () -> book.findViewById(R.id.select_date_time_card_view).isShown());
        book.findViewById(R.id.select_date_time_card_view).performClick();
        tappable(AppHost.followNextStarted().findViewById(R.id.day_picker_calendar_list), 0).performClick(); // in three days
        tappable(AppHost.followNextStarted().findViewById(R.id.availability_view), 0).performClick();
        Activity slots = AppHost.followNextStarted();
        tappable(slots.findViewById(R.id.availability_view), 0).performClick();
        // The refusal arrives asynchronously, so the test waits for a dialog to show.
        AppHost.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("You must be at least 16 years old and under 81 years to create a donor profile.", message());
        // The slot screen stays open after the refusal.
        assertFalse(slots.isFinishing());
    }

    // ---- helpers: the screens as a donor goes through them ----

    static Activity openBooking(MainActivity home) {
        home.findViewById(R.id.book_button).performClick();
        return AppHost.followNextStarted();
    }

    /** Date and time from the booking screen: the first day, its first hour and the given free slot. */
    static Activity reserve(Activity book, int slot) {
        return reserve(book, 0, slot);
    }

    /** Date and time from the booking screen: the given day of those with free times, its first hour and the given free slot. */
    static Activity reserve(Activity book, int day, int slot) {
        // The date and time card appears only once the site has loaded.
        AppHost.waitUntil("the site", () -> book.findViewById(R.id.select_date_time_card_view).isShown());
        book.findViewById(R.id.select_date_time_card_view).performClick();
        Activity dates = AppHost.followNextStarted();
        tappable(dates.findViewById(R.id.day_picker_calendar_list), day).performClick();
        Activity days = AppHost.followNextStarted();
        tappable(days.findViewById(R.id.availability_view), 0).performClick();
        Activity slots = AppHost.followNextStarted();
        tappable(slots.findViewById(R.id.availability_view), slot).performClick();
        // Results go back innermost first, slots to days, days to dates, dates to booking, as each
        // screen finishes.
        back(slots, days);
        back(days, dates);
        back(dates, book);
        return book;
    }

    /** Book, and yes to the question. */
    static void tapBook(Activity book) {
        // The button enables only once a time is reserved.
        AppHost.waitUntil("a time to book", () -> book.findViewById(R.id.make_booking_button).isEnabled());
        book.findViewById(R.id.make_booking_button).performClick();
        // Yes to the question before booking.
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static Activity confirm(Activity book) {
        tapBook(book);
        // Booking opens the details of the new appointment.
        return AppHost.followNextStarted();
    }

    private static Activity bookFirstSlot(MainActivity home) {
        Activity details = confirm(reserve(openBooking(home), 0));
        // Lets the details screen load before tests read it.
        AppHost.idle(1000);
        return details;
    }

    /** Waits for the child to finish and hands its result to the parent, as the system would. */
    static void back(Activity child, Activity parent) {
        AppHost.waitUntil("the screen to finish", child::isFinishing);
        // The child's own start intent is passed as the request, so the parent's shadow matches it
        // to the pending result call.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** As on a device, only the screen in front stays resumed (and hears of the server's refusals). */
    private static void front(Activity top) {
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            // Every other resumed screen is paused, as the system does when another screen comes
            // to the front.
            if (a != top) InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
    }

    private static void answer(int button) {
        AppHost.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works with both AppCompat and framework alert dialogs, since the screens use both kinds.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        // Lets the button's action run before the test goes on.
        AppHost.idle(500);
    }

    /** Add to calendar, then the n-th option of its list. */
    private static void chooseCalendarOption(Activity details, int n) {
        details.findViewById(R.id.add_calendar_layout).performClick();
        AppHost.idle(300);
        // The option list appears in a popup window, not a dialog, so it is taken from the latest
        // popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView options = (ListView) find(popup, v -> v instanceof ListView);
        options.performItemClick(options.getChildAt(n), n, n);
        AppHost.idle(300);
    }

    private static String message() {
        // The text of the latest dialog's standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean tappable(View v) {
        // A view counts as tappable only if it is clickable and has a click listener.
        return v.isClickable() && v.hasOnClickListeners();
    }

    /** Waits for the n-th tappable view under root (0 = the first). */
    private static View tappable(View root, int n) {
        View[] found = new View[1];
        // waitUntil retries the search until a match appears, since lists may load late.
        AppHost.waitUntil("something to tap", () -> {
            // Reset on each try, so every search counts from n anew.
            int[] left = {n};
            // Each tappable view seen decrements the counter, and the one seen at zero matches;
            // for n = 1 the first tappable sees 1 and is skipped, the second sees 0 and is
            // returned.
            return (found[0] = find(root, v -> tappable(v) && left[0]-- == 0)) != null;
        });
        return found[0];
    }

    private static int count(View root, Predicate<View> which) {
        int[] n = {0};
        // The predicate is never true, since the count never goes below zero, so find visits every
        // shown view and n counts the matches.
        find(root, v -> which.test(v) && n[0]++ < 0);
        return n[0];
    }

    private static View find(View view, Predicate<View> which) {
        // A view not shown, or inside a hidden parent, is skipped with its whole subtree.
        if (!view.isShown()) return null;
        // Pre-order: a parent is tested before its children, and the first match stops the search.
        if (which.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), which);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Activity activity) {
        return AppHost.visibleText(activity.getWindow().getDecorView());
    }

    // ---- the server's view, through its HTTP API as the stand-in donor ----

    private static JsonElement server(String path, String form) throws IOException {
        // Talks to the same server the app uses, as the account whose token is sent.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER.port() + "/" + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + StandInAccount.ACCESS_TOKEN);
        // With a form the request is a POST of form fields; without one it is a plain GET.
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException for an error status, which fails the test.
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonElement.class);
        }
    }

    /** Places left in a booked appointment's slot, as the server counts them. */
    private static int free(JsonObject appointment) throws IOException {
        // The date part of the appointment's ISO time, used as the start of a one-day window.
        String day = time(appointment).substring(0, 10);
        // includeEmptySlots=true keeps a slot listed even when no place is left, so its count can
        // still be read.
        for (JsonElement slot : server("api/appointment/v1/timeslots?includeEmptySlots=true&siteId=" + appointment.get("donationSiteId").getAsString()
                + "&startDateTime=" + day + "&endDateTime=" + LocalDate.parse(day).plusDays(1), null).getAsJsonArray()) {
            // A slot matches on both time and blood type against the appointment's donation type.
            if (time(slot).equals(time(appointment)) && slot.getAsJsonObject().get("bloodType").equals(appointment.get("donationType"))) {
                return slot.getAsJsonObject().get("available").getAsInt();
            }
        }
        // No matching slot fails the test, naming the appointment.
        throw new AssertionError("no slot for " + appointment);
    }

    private static JsonArray freeSlots(String site, LocalDate from, LocalDate to) throws IOException {
        // Unlike free(), no includeEmptySlots flag is sent here.
        return server("api/appointment/v1/timeslots?siteId=" + site + "&startDateTime=" + from + "&endDateTime=" + to, null).getAsJsonArray();
    }

    private static JsonObject earliest(JsonArray slots) {
        JsonObject first = null;
        // ISO date-times in one format sort as text in time order, so the string comparison finds
        // the earliest; an empty array gives null.
        for (JsonElement slot : slots) if (first == null || time(slot).compareTo(time(first)) < 0) first = slot.getAsJsonObject();
        return first;
    }

    /** The earliest slot with a free place at the donor's default site. */
    private static JsonObject firstFreeSlot() throws IOException {
        // Looks eight weeks ahead from today.
        return earliest(freeSlots("S-AKL-01", LocalDate.now(), LocalDate.now().plusWeeks(8)));
    }

    /** The donor's appointments from now on, as the app asks for them. */
    private static JsonArray upcoming() throws IOException {
        // Local time without zone, to the second, as the start of the listed range.
        return server("api/appointment/v1/list?startDate=" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")), null).getAsJsonArray();
    }

    private static String id(JsonObject appointment) {
        return appointment.get("appointmentId").getAsString();
    }

    /**
     * Slots carry dateTime, appointments appointmentDateTime; either is accepted.
     */
    private static String time(JsonElement slotOrAppointment) {
        JsonObject o = slotOrAppointment.getAsJsonObject();
        return (o.has("dateTime") ? o.get("dateTime") : o.get("appointmentDateTime")).getAsString();
    }

    /** The start time as the app shows it, e.g. "10:15 AM - ". */
    private static String timeOf(JsonElement appointment) {
        // The format follows the default locale, so the AM or PM text matches what the app shows.
        return LocalDateTime.parse(time(appointment)).format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())) + " - ";
    }
}
