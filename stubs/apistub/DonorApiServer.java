// Stand-in for the donor REST API (not to be had) behind the app's PrivateAdapter and PublicAdapter:
// a JDK HttpServer on 127.0.0.1 serving every endpoint the two adapters call, with the JSON shapes of
// infrastructure/data/network. It works on donor-data.json (sites, opening hours, donation types,
// campaigns, teams, frames, stock, the donor accounts and the appointments behind past notices) and
// keeps bookings, holds, favourites, team, contact and notification changes in memory. Private
// endpoints want an account's bearer token (StandInAccount.accessToken, which the sign-in stand-in
// hands out); Locations, DateSlots and TimeSlots also answer without one. An app whose
// NZB-App-Version is below minimumAppVersion gets the message asking it to update.
// Run: java -cp <stubs classes>:<gson> apistub.DonorApiServer [port]  (prints the base URL).
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public final class DonorApiServer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STOCK_DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject data;
    private final LocalDate day0 = LocalDate.now();
    private final long loadedAt = System.currentTimeMillis() / 1000 * 1000;

    // What the donors did so far
    private final Map<String, Donor> donors = new LinkedHashMap<>(); // by "Bearer " + access token
    private final Map<String, Appt> appts = new LinkedHashMap<>();
    private int lastId;
    private final Map<String, String> devices = new HashMap<>();
    private volatile String minimumAppVersion;
    private volatile boolean down;

    /** A donor account of donor-data.json and what its donor changed. */
    private static final class Donor {
        final JsonObject d;
        String team;
        boolean hearing;
        boolean hearingAsked;
        List<String> favourites = new ArrayList<>();
        List<Integer> preferences = new ArrayList<>();
        final Set<String> viewed = new HashSet<>();
        final Set<String> deleted = new HashSet<>();

        Donor(JsonObject d) {
            this.d = d;
            team = str(d, "teamRedGroupId");
            hearing = d.get("hearingAssistanceRequired").getAsBoolean();
            for (JsonElement e : d.getAsJsonArray("favourites")) favourites.add(e.getAsString());
            for (JsonElement e : d.getAsJsonArray("notificationPreferences")) preferences.add(e.getAsInt());
        }

        String id() {
            return str(d, "donorId");
        }
    }

    private static final class Appt {
        String id, siteId, type, donorId;
        LocalDateTime at;
        LocalDateTime heldUntil; // null once booked
    }

    /** An answer other than 200: the status and its JSON body (null for none). */
    private static final class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private DonorApiServer(int port) throws IOException {
        try (InputStream in = DonorApiServer.class.getResourceAsStream("donor-data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        minimumAppVersion = str(data, "minimumAppVersion");
        for (JsonElement account : data.getAsJsonArray("donors")) {
            Donor donor = new Donor(account.getAsJsonObject());
            // A birthday given as the day an age is reached (near an age limit) becomes the date of birth
            JsonObject turns = donor.d.getAsJsonObject("turns");
            if (turns != null) donor.d.addProperty("dateOfBirth", ISO.format(day0.plusDays(turns.get("day").getAsInt()).minusYears(turns.get("age").getAsInt()).atStartOfDay()));
            donors.put("Bearer " + StandInAccount.accessToken(str(donor.d, "email")), donor);
            for (JsonElement e : donor.d.getAsJsonArray("appointments")) {
                JsonObject o = e.getAsJsonObject();
                Appt a = new Appt();
                a.id = str(o, "id");
                a.donorId = donor.id();
                a.siteId = str(o, "siteId");
                a.type = str(o, "donationType");
                a.at = day0.plusDays(o.get("day").getAsInt()).atTime(LocalTime.parse(str(o, "time")));
                appts.put(a.id, a);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static DonorApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        DonorApiServer server = new DonorApiServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For tests and the start command only: the lowest app version (NZB-App-Version) still served. */
    public void setMinimumAppVersion(String version) {
        minimumAppVersion = version;
    }

    /** For tests only: while down, every request is answered 503, as when the service is out. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DonorApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + server.port() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        try {
            Object result = route(ex);
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/png";
            } else if (result != null) {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body == null ? null : GSON.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = GSON.toJson(errors("", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        if (out != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(HttpExchange ex) throws IOException {
        if (down) throw new Fail(503, null);
        String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? parse(body) : new HashMap<String, String>();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // An app older than the minimum version gets the model-state message that asks for an update
        String version = ex.getRequestHeaders().getFirst("NZB-App-Version");
        if (version != null && older(version, minimumAppVersion)) throw new Fail(400, errors("", "Please download the latest app version from Google Play Store"));
        // A token that is sent must be a donor account's; Locations and the slots also answer without one
        Donor donor = auth == null ? null : donors.get(auth);
        if (auth != null && donor == null) throw new Fail(401, denied(ex));
        for (Iterator<Appt> it = appts.values().iterator(); it.hasNext(); ) {
            Appt a = it.next();
            if (a.heldUntil != null && a.heldUntil.isBefore(LocalDateTime.now())) it.remove();
        }

        switch (ex.getRequestMethod() + " " + path) {
            case "GET /api/campaigns/v1/campaigns": return campaigns(base);
            case "GET /api/locations/v1/bloodcentres": return bloodCentres();
            case "GET /api/teamred/v1/teams": return teams(q.get("groupId"));
            case "GET /api/info/v1/barcode": return barCode(q.get("data"), num(q.get("width")), num(q.get("height")));
            case "GET /api/info/stocklevels": return stockLevels();
            case "GET /api/locations/v1/locations": return locations(ex, q.get("ifModifiedSince"));
            case "GET /api/appointment/v1/dateslots": return dateSlots(q, donor);
            case "GET /api/appointment/v1/timeslots": return timeSlots(q, donor);
            default:
                if (ex.getRequestMethod().equals("GET") && path.startsWith("/images/")) return image(ex.getRequestURI().getPath().substring(8));
        }
        if (donor == null) throw new Fail(401, denied(ex));
        switch (ex.getRequestMethod() + " " + path) {
            case "GET /api/account/v1/userinfo": return userInfo(donor);
            case "GET /api/account/v1/usermilestones": return milestones(donor, base);
            case "GET /api/appointment/v1/donationhistory": return history(donor);
            case "GET /api/selfieframe/v1/availableframes": return frames(base);
            case "GET /api/account/v1/favouritelocations": return favouriteSites(donor);
            case "POST /api/account/v1/favouritelocations": return setFavourites(donor, GSON.fromJson(body, JsonObject.class));
            case "POST /api/account/v1/updateteamredgroup": return joinTeam(donor, form.get("groupId"));
            case "POST /api/account/v1/updatecontact":
                if (form.containsKey("hearingAssistanceRequired")) donor.hearing = Boolean.parseBoolean(form.get("hearingAssistanceRequired"));
                donor.hearingAsked = true;
                return null;
            case "POST /api/appointment/v1/verifyuniquecode": return location(siteByCode(form.get("uniqueCode")));
            case "POST /api/appointment/v1/reserve": return reserve(donor, form);
            case "POST /api/appointment/v1/confirm": return confirm(donor, form);
            case "POST /api/appointment/v1/cancel": return cancel(donor, form.get("appointmentId"));
            case "GET /api/appointment/v1/list": return appointments(donor, null, q.get("startDate"));
            case "GET /api/appointment/v1/appointment": return appointments(donor, q.get("id"), null);
            case "GET /api/notifications/v1/notifications": return donor.preferences;
            case "POST /api/devices/v1/preferences": return setPreferences(donor, form);
            case "POST /api/devices/v1/register":
                devices.put(form.get("DeviceId"), form.get("NotificationToken"));
                return null;
            case "GET /api/devices/v1/androiddonorcard": return walletCard(donor);
            case "GET /api/notifications/v1/notificationhistory": return notifications(donor, base);
            case "POST /api/notifications/v1/updateviews": return markNotifications(donor, GSON.fromJson(body, JsonArray.class), false);
            case "POST /api/notifications/v1/updatedeleted": return markNotifications(donor, GSON.fromJson(body, JsonArray.class), true);
            default: throw new Fail(404, errors("", "No endpoint " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()));
        }
    }

    private static Map<String, Object> denied(HttpExchange ex) {
        ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        return obj("message", "Authorization has been denied for this request.");
    }

    // ---- sites, opening hours and slots ----

    private List<JsonObject> sites() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("sites")) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject site(String id) {
        for (JsonObject s : sites()) if (s.get("id").getAsString().equals(id)) return s;
        throw new Fail(400, errors("siteId", "There is no donation site " + id + "."));
    }

    private JsonObject siteByCode(String code) {
        for (JsonObject s : sites()) if (s.has("uniqueCode") && s.get("uniqueCode").getAsString().equalsIgnoreCase(code)) return s;
        throw new Fail(400, errors("uniqueCode", "The code " + code + " is not valid."));
    }

    private JsonObject donationType(String name) {
        for (JsonElement e : data.getAsJsonArray("donationTypes")) if (str(e.getAsJsonObject(), "name").equals(name)) return e.getAsJsonObject();
        throw new Fail(409, errors("donationTypeId", "Unknown donation type " + name + "."));
    }

    private List<String> typesAt(JsonObject site) {
        List<String> types = new ArrayList<>();
        for (JsonElement e : site.getAsJsonArray("donationTypes")) types.add(e.getAsString());
        return types;
    }

    /** Opening and closing time of a site on a day, or null when it is closed. */
    private LocalTime[] hours(JsonObject site, LocalDate day) {
        String span = null;
        if (site.has("opening")) {
            span = str(site.getAsJsonObject("opening"), day.getDayOfWeek().name());
        } else {
            for (JsonElement e : site.getAsJsonArray("driveDays")) if (day0.plusDays(e.getAsInt()).equals(day)) span = str(site, "hours");
        }
        if (span == null) return null;
        String[] p = span.split("-");
        return new LocalTime[]{LocalTime.parse(p[0]), LocalTime.parse(p[1])};
    }

    /** Start times of one donation type's slots at a site on a day, leaving out those already begun. */
    private List<LocalDateTime> slotTimes(JsonObject site, LocalDate day, String type) {
        List<LocalDateTime> times = new ArrayList<>();
        LocalTime[] h = hours(site, day);
        LocalDate today = LocalDate.now();
        if (h == null || day.isBefore(today) || !day.isBefore(today.plusWeeks(data.get("bookingWeeks").getAsInt()))) return times;
        int minutes = donationType(type).get("slotMinutes").getAsInt();
        for (LocalTime t = h[0]; !t.plusMinutes(minutes).isAfter(h[1]) && !t.isBefore(h[0]); t = t.plusMinutes(minutes)) {
            if (day.atTime(t).isAfter(LocalDateTime.now())) times.add(day.atTime(t));
        }
        return times;
    }

    /** Places left in a slot: the type's beds less the bookings and live holds in it, but for one appointment. */
    private int free(String siteId, LocalDateTime at, String type, String except) {
        int n = donationType(type).get("beds").getAsInt();
        for (Appt a : appts.values()) {
            if (a.siteId.equals(siteId) && a.at.equals(at) && a.type.equals(type) && !a.id.equals(except)) n--;
        }
        return n;
    }

    /** The first day the donor may give this type, from the waits after each past donation. */
    private LocalDate eligibleFrom(Donor donor, String type) {
        LocalDate from = LocalDate.MIN;
        for (JsonObject h : donations(donor)) {
            JsonElement wait = donationType(str(h, "donationType")).getAsJsonObject("waitDays").get(type);
            if (wait == null) continue; // a type that is not booked, such as a therapeutic donor's
            LocalDate next = day0.plusDays(h.get("day").getAsInt() + wait.getAsInt());
            if (next.isAfter(from)) from = next;
        }
        return from;
    }

    private boolean canDonate(Donor donor, String type, LocalDate day) {
        return donor == null || !day.isBefore(eligibleFrom(donor, type));
    }

    /** Donors must be at least 16 and under 81 on the day they give; the message names both limits. */
    private static void checkAge(Donor donor, LocalDate day) {
        int age = Period.between(LocalDate.parse(str(donor.d, "dateOfBirth").substring(0, 10)), day).getYears();
        if (age < 16 || age >= 81) throw new Fail(500, errors("", "You must be at least 16 years old and under 81 years to donate."));
    }

    /** The site a slot query names, refused when it takes a unique code that was not given. */
    private JsonObject slotSite(Map<String, String> q) {
        JsonObject site = site(q.get("siteId"));
        if (site.has("uniqueCode") && !str(site, "uniqueCode").equalsIgnoreCase(q.get("uniqueCode"))) {
            throw new Fail(400, errors("uniqueCode", "Bookings at " + str(site, "name") + " need its unique code."));
        }
        return site;
    }

    /** A rescheduled appointment's own place counts as free for its donor. */
    private String rescheduled(Map<String, String> q, Donor donor) {
        String id = donor != null ? q.get("rescheduledAppointmentId") : null;
        if (id != null && (!appts.containsKey(id) || appts.get(id).heldUntil != null || !appts.get(id).donorId.equals(donor.id()))) {
            throw new Fail(400, errors("rescheduledAppointmentId", "There is no booked appointment " + id + "."));
        }
        return id;
    }

    private List<Object> dateSlots(Map<String, String> q, Donor donor) {
        JsonObject site = slotSite(q);
        String except = rescheduled(q, donor);
        List<Object> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (LocalDate day = today; day.isBefore(today.plusWeeks(data.get("bookingWeeks").getAsInt())); day = day.plusDays(1)) {
            for (String type : typesAt(site)) {
                List<LocalDateTime> times = slotTimes(site, day, type);
                if (times.isEmpty()) continue;
                boolean vacant = false;
                for (LocalDateTime t : times) vacant |= free(str(site, "id"), t, type, except) > 0;
                out.add(obj("date", ISO.format(day.atStartOfDay()), "canDonate", canDonate(donor, type, day), "isVacant", vacant, "bloodType", type));
            }
        }
        return out;
    }

    private List<Object> timeSlots(Map<String, String> q, Donor donor) {
        JsonObject site = slotSite(q);
        String except = rescheduled(q, donor);
        boolean withEmpty = Boolean.parseBoolean(q.get("includeEmptySlots"));
        LocalDate end = LocalDate.parse(q.get("endDateTime").substring(0, 10));
        List<Object> out = new ArrayList<>();
        for (LocalDate day = LocalDate.parse(q.get("startDateTime").substring(0, 10)); day.isBefore(end); day = day.plusDays(1)) {
            for (String type : typesAt(site)) {
                for (LocalDateTime t : slotTimes(site, day, type)) {
                    int left = free(str(site, "id"), t, type, except);
                    if (left > 0 || withEmpty) out.add(obj("dateTime", ISO.format(t), "available", left, "bloodType", type, "canDonate", canDonate(donor, type, day)));
                }
            }
        }
        return out;
    }

    // ---- locations ----

    private Map<String, Object> location(JsonObject s) {
        List<Object> dates = new ArrayList<>();
        if (s.has("driveDays")) {
            for (JsonElement e : s.getAsJsonArray("driveDays")) {
                String day = DAY.format(day0.plusDays(e.getAsInt()));
                dates.add(obj("date", day, "driveId", str(s, "id") + "-" + day, "isDeleted", false));
            }
        } else {
            LocalDate today = LocalDate.now();
            for (LocalDate day = today; day.isBefore(today.plusWeeks(data.get("bookingWeeks").getAsInt())); day = day.plusDays(1)) {
                if (hours(s, day) != null) dates.add(obj("date", DAY.format(day), "isDeleted", false));
            }
        }
        int regionOrder = 0;
        for (JsonElement e : data.getAsJsonArray("regions")) if (str(e.getAsJsonObject(), "name").equals(str(s, "region"))) regionOrder = e.getAsJsonObject().get("order").getAsInt();
        return obj("siteId", str(s, "id"), "siteCode", str(s, "code"), "siteName", str(s, "name"), "city", str(s, "city"),
                "postCode", str(s, "postCode"), "address1", str(s, "address1"), "regionOrder", regionOrder, "address2", str(s, "address2"),
                "region", str(s, "region"), "latitude", s.get("latitude").getAsDouble(), "longitude", s.get("longitude").getAsDouble(),
                "availableDates", dates, "typeOfSite", str(s, "type"), "suburb", str(s, "suburb"),
                "bloodDonationType", String.join(", ", typesAt(s)));
    }

    /** All open sites; 304 when nothing changed after ifModifiedSince (the Last-Modified value sent before, or a date). */
    private Object locations(HttpExchange ex, String ifModifiedSince) {
        // The site data is loaded once; the dates on offer roll over at midnight
        long modified = Math.max(loadedAt, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        String since = ifModifiedSince != null ? ifModifiedSince : ex.getRequestHeaders().getFirst("If-Modified-Since");
        Long sinceMillis = since == null ? null : millis(since);
        if (sinceMillis != null && sinceMillis >= modified) throw new Fail(304, null);
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC)));
        List<Object> out = new ArrayList<>();
        for (JsonObject s : sites()) if (!s.has("uniqueCode")) out.add(location(s));
        return out;
    }

    private static LocalDateTime dateTime(String text) {
        try {
            return LocalDateTime.parse(text.substring(0, 19), ISO);
        } catch (RuntimeException e) {
            throw new Fail(400, errors("appointmentDateTime", "Not a date and time: " + text));
        }
    }

    private static Long millis(String date) {
        try {
            return ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException notHttpDate) {
            try {
                String d = date.length() == 10 ? date + "T00:00:00" : date.substring(0, 19);
                return LocalDateTime.parse(d, ISO).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            } catch (RuntimeException unreadable) {
                return null;
            }
        }
    }

    private List<Object> bloodCentres() {
        List<JsonObject> centres = new ArrayList<>();
        for (JsonObject s : sites()) if (str(s, "type").equals("Centre")) centres.add(s);
        List<Object> out = new ArrayList<>();
        for (JsonObject s : centres) {
            out.add(obj("city", str(s, "city"), "donationSiteID", str(s, "id"), "donorCentreName", str(s, "name"), "phoneNumber", str(s, "phone"),
                    "sortOrder", (Integer) location(s).get("regionOrder") * 100 + out.size(), "street1", str(s, "address1"),
                    "street2", str(s, "address2"), "suburb", str(s, "suburb"), "websiteURL", str(s, "website")));
        }
        return out;
    }

    private List<Object> favouriteSites(Donor donor) {
        List<Object> out = new ArrayList<>();
        for (String id : donor.favourites) out.add(location(site(id)));
        return out;
    }

    private Object setFavourites(Donor donor, JsonObject request) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : request.getAsJsonArray("donorSiteIds")) ids.add(site(e.getAsString()).get("id").getAsString());
        int limit = data.get("favouriteLimit").getAsInt();
        if (ids.size() > limit) throw new Fail(400, errors("donorSiteIds", "You can keep up to " + limit + " donation locations."));
        donor.favourites = ids;
        return null;
    }

    // ---- appointments ----

    private Map<String, Object> appointment(Appt a) {
        JsonObject s = site(a.siteId);
        return obj("appointmentId", a.id, "donationSiteId", a.siteId, "appointmentDateTime", ISO.format(a.at), "donationSiteName", str(s, "name"),
                "addressLine1", str(s, "address1"), "addressLine2", str(s, "address2"), "suburb", str(s, "suburb"), "city", str(s, "city"),
                "donationType", a.type, "reserveOnly", a.heldUntil != null, "phoneNumber", str(s, "phone"),
                "latitude", s.get("latitude").getAsDouble(), "longitude", s.get("longitude").getAsDouble(), "typeOfSite", str(s, "type"),
                "canReschedule", a.heldUntil == null && a.at.isAfter(LocalDateTime.now()));
    }

    /** Holds a place for holdMinutes; the donor's earlier hold is let go. */
    private Object reserve(Donor donor, Map<String, String> form) {
        JsonObject site = site(form.get("DonationSiteId"));
        String type = form.get("DonationTypeId");
        LocalDateTime at = dateTime(form.get("AppointmentDateTime"));
        if (!typesAt(site).contains(type)) throw new Fail(409, errors("donationTypeId", type + " is not taken at " + str(site, "name") + "."));
        if (!slotTimes(site, at.toLocalDate(), type).contains(at)) throw new Fail(409, errors("appointmentDateTime", "There is no " + type + " time at " + ISO.format(at) + "."));
        checkAge(donor, at.toLocalDate());
        if (!canDonate(donor, type, at.toLocalDate())) throw new Fail(409, errors("donationTypeId", "You can give " + type + " from " + DAY.format(eligibleFrom(donor, type)) + "."));
        String except = rescheduled(Collections.singletonMap("rescheduledAppointmentId", form.get("RescheduledAppointmentId")), donor);
        appts.values().removeIf(a -> a.heldUntil != null && a.donorId.equals(donor.id()));
        if (free(str(site, "id"), at, type, except) <= 0) throw new Fail(400, errors("", "This time is fully booked. Please choose another time."));
        Appt a = new Appt();
        a.id = String.format("AP%06d", ++lastId);
        a.siteId = str(site, "id");
        a.donorId = donor.id();
        a.type = type;
        a.at = at;
        a.heldUntil = LocalDateTime.now().plusMinutes(data.get("holdMinutes").getAsInt());
        appts.put(a.id, a);
        return appointment(a);
    }

    /** Books a held place; a rescheduled appointment gives way to it. */
    private Object confirm(Donor donor, Map<String, String> form) {
        Appt a = appts.get(String.valueOf(form.get("ReservedAppointmentId")));
        if (a == null || a.heldUntil == null || !a.donorId.equals(donor.id()) || !a.siteId.equals(form.get("DonationSiteId")) || !a.type.equals(form.get("DonationTypeId"))
                || !a.at.equals(dateTime(form.get("AppointmentDateTime")))) {
            throw new Fail(400, errors("", "This time is not held for you any more. Please choose a time again."));
        }
        String old = rescheduled(Collections.singletonMap("rescheduledAppointmentId", form.get("RescheduledAppointmentId")), donor);
        if (old != null) appts.remove(old);
        a.heldUntil = null;
        return appointment(a);
    }

    private Object cancel(Donor donor, String id) {
        Appt a = id == null ? null : appts.get(id);
        if (a == null || !a.donorId.equals(donor.id())) throw new Fail(400, errors("appointmentId", "There is no appointment " + id + "."));
        appts.remove(id);
        return obj("appointmentId", id, "appointmentStatus", "Cancelled");
    }

    /** Booked appointments: the one with this id, or those from startDate on. */
    private List<Object> appointments(Donor donor, String id, String startDate) {
        Long from = startDate == null ? null : millis(startDate);
        List<Appt> booked = new ArrayList<>();
        for (Appt a : appts.values()) {
            if (a.heldUntil != null || !a.donorId.equals(donor.id()) || (id != null && !a.id.equals(id))) continue;
            if (from != null && a.at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() < from) continue;
            booked.add(a);
        }
        booked.sort((x, y) -> x.at.compareTo(y.at));
        List<Object> out = new ArrayList<>();
        for (Appt a : booked) out.add(appointment(a));
        return out;
    }

    // ---- the donor ----

    private static List<JsonObject> donations(Donor donor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : donor.d.getAsJsonArray("history")) list.add(e.getAsJsonObject());
        list.sort((x, y) -> Integer.compare(x.get("day").getAsInt(), y.get("day").getAsInt()));
        return list;
    }

    private String donationDate(JsonObject h) {
        return ISO.format(day0.plusDays(h.get("day").getAsInt()).atTime(10, 0));
    }

    private Object userInfo(Donor donor) {
        JsonObject d = donor.d;
        List<JsonObject> given = donations(donor);
        List<Object> upcoming = appointments(donor, null, ISO.format(LocalDateTime.now()));
        @SuppressWarnings("unchecked")
        Map<String, Object> next = upcoming.isEmpty() ? new HashMap<String, Object>() : (Map<String, Object>) upcoming.get(0);
        String type = str(d, "donationType");
        return obj("preferredName", str(d, "preferredName"), "firstName", str(d, "firstName"), "lastName", str(d, "lastName"),
                "dateOfBirth", str(d, "dateOfBirth"), "email", str(d, "email"), "donorId", donor.id(),
                "phoneNumber", str(d, "phoneNumber"), "bloodType", str(d, "bloodType"), "donorDonationTypeId", type,
                "donorInformationId", "DI" + donor.id(), "webSessionId", Integer.toHexString(System.identityHashCode(this)),
                "nextAppointmentAddress", next.isEmpty() ? null : next.get("addressLine1") + ", " + next.get("city"),
                "lastDonationDate", given.isEmpty() ? null : donationDate(given.get(given.size() - 1)),
                "nextEligibleDateIfNoFutureAppts", ISO.format(max(eligibleFrom(donor, type), LocalDate.now()).atStartOfDay()),
                "nextApptDonationSiteName", next.get("donationSiteName"), "donationCount", given.size(),
                "nextApptDateTime", next.get("appointmentDateTime"), "defaultDonationSiteId", str(d, "defaultSiteId"),
                "nextAppointmentId", next.get("appointmentId"), "bloodTypeLink", str(d, "bloodTypeLink"), "teamRedGroupId", donor.team,
                "donorCardFirstName", str(d, "firstName"), "donorCardLastName", str(d, "lastName"),
                "hearingAssistancePrompt", donor.hearingAsked, "hearingAssistanceRequired", donor.hearing, "messages", new ArrayList<String>(),
                "plasmaEligibilityDate", ISO.format(max(eligibleFrom(donor, "PLASMA"), LocalDate.now()).atStartOfDay()),
                "wbEligibilityDate", ISO.format(max(eligibleFrom(donor, "WHOLE BLOOD"), LocalDate.now()).atStartOfDay()));
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    private List<Object> history(Donor donor) {
        List<Object> out = new ArrayList<>();
        for (JsonObject h : donations(donor)) {
            JsonObject s = site(str(h, "siteId"));
            out.add(0, obj("address1", str(s, "address1"), "address2", str(s, "address2"), "city", str(s, "city"), "donationDate", donationDate(h),
                    "donationHistoryId", "DH" + donor.id() + "-" + (-h.get("day").getAsInt()), "donationSiteName", str(s, "name"),
                    "donationType", str(h, "donationType"), "suburb", str(s, "suburb")));
        }
        return out;
    }

    private List<Object> milestones(Donor donor, String base) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("milestones")) {
            JsonObject m = e.getAsJsonObject();
            List<JsonObject> counted = new ArrayList<>();
            for (JsonObject h : donations(donor)) if (!m.has("donationType") || str(m, "donationType").equals(str(h, "donationType"))) counted.add(h);
            int required = m.get("required").getAsInt();
            boolean achieved = counted.size() >= required;
            // A milestone that needs no donation is reached on no donation's day; it takes the day the server runs.
            String reached = !achieved ? null : required == 0 ? ISO.format(day0.atStartOfDay()) : donationDate(counted.get(required - 1));
            String id = str(m, "id");
            String frame = achieved && m.has("frame") ? base + "images/selfieframes/" + str(m, "frame") : null;
            out.add(obj("title", str(m, "title"), "milestoneType", str(m, "type"),
                    "lastModifiedDate", achieved ? reached : ISO.format(day0.atStartOfDay()),
                    "selfieFrameUrl", frame == null ? null : frame + ".png", "selfieFrameThumbnailUrl", frame == null ? null : frame + "-thumb.png",
                    "isAchieved", achieved, "milestoneImageUrl", base + "images/milestones/" + id + ".png",
                    "milestoneThumbnailUrl", base + "images/milestones/" + id + "-thumb.png",
                    "achievedDate", reached,
                    "unlockedDescription", m.has("unlocked") ? str(m, "unlocked") : "You reached " + required + (required == 1 ? " donation." : " donations."),
                    "lockedDescription", Math.max(0, required - counted.size()) + " more to go.", "colour", str(m, "colour"),
                    "data", obj("goal", obj("donationsRequired", required, "donationsCurrent", counted.size(),
                            "percentageComplete", required == 0 ? 100 : Math.min(100, counted.size() * 100 / required)))));
        }
        return out;
    }

    private List<Object> frames(String base) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("selfieFrames")) {
            JsonObject f = e.getAsJsonObject();
            String url = base + "images/selfieframes/" + str(f, "id");
            out.add(obj("createdDate", ISO.format(day0.plusDays(f.get("createdDay").getAsInt()).atStartOfDay()),
                    "lastModifiedDate", ISO.format(day0.plusDays(f.get("modifiedDay").getAsInt()).atStartOfDay()), "mimeType", "image/png",
                    "selfieFrameThumbnailUrl", url + "-thumb.png", "selfieFrameTitle", str(f, "title"), "selfieFrameUrl", url + ".png"));
        }
        return out;
    }

    private Object walletCard(Donor donor) {
        JsonObject d = donor.d;
        return obj("genericObjects", Collections.singletonList(obj("id", "donorcard." + donor.id(),
                "cardTitle", str(d, "firstName") + " " + str(d, "lastName"), "subheader", "Blood type " + str(d, "bloodType"),
                "barcode", obj("type", "CODE_128", "value", "A" + donor.id() + "B"))));
    }

    // ---- teams ----

    private Map<String, Object> team(JsonObject t) {
        int members = t.get("members").getAsInt(), wb = t.get("wholeBlood").getAsInt(), plasma = t.get("plasma").getAsInt(), platelets = t.get("platelets").getAsInt();
        for (Donor donor : donors.values()) {
            if (!str(t, "id").equals(donor.team)) continue;
            members++;
            for (JsonObject h : donations(donor)) {
                String type = str(h, "donationType");
                if (type.equals("WHOLE BLOOD")) wb++;
                else if (type.equals("PLASMA")) plasma++;
                else platelets++;
            }
        }
        return obj("donationGroupId", str(t, "id"), "teamRedName", str(t, "name"), "street1", str(t, "street1"), "street2", str(t, "street2"),
                "suburb", str(t, "suburb"), "city", str(t, "city"), "region", str(t, "region"), "totalMembers", members,
                "totalWholeBlood", wb, "totalPlasma", plasma, "totalPlatelet", platelets,
                "livesSaved", (wb + plasma + platelets) * data.get("livesPerDonation").getAsInt());
    }

    private List<Object> teams(String groupId) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("teams")) {
            if (groupId == null || groupId.isEmpty() || str(e.getAsJsonObject(), "id").equals(groupId)) out.add(team(e.getAsJsonObject()));
        }
        return out;
    }

    /** Joins a team, or leaves the current one for an empty groupId; answers with the team joined. */
    private List<Object> joinTeam(Donor donor, String groupId) {
        if (groupId == null || groupId.isEmpty()) {
            donor.team = null;
            return new ArrayList<>();
        }
        List<Object> found = teams(groupId);
        if (found.isEmpty()) throw new Fail(400, errors("groupId", "There is no team " + groupId + "."));
        donor.team = groupId;
        return teams(groupId);
    }

    // ---- notifications ----

    private List<Object> notifications(Donor donor, String base) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : donor.d.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (donor.deleted.contains(str(n, "id"))) continue;
            String badge = n.has("milestone") ? base + "images/milestones/" + str(n, "milestone") : null;
            out.add(obj("notificationCentreID", str(n, "id"), "notificationDate", ISO.format(day0.plusDays(n.get("day").getAsInt()).atTime(9, 0)
                    .atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)) + "Z",
                    "notificationTypeID", n.get("typeId").getAsInt(), "title", str(n, "title"), "text", str(n, "text"),
                    "appNavigateTo", str(n, "appNavigateTo"), "appointmentID", str(n, "appointmentId"), "donationSiteID", str(n, "siteId"),
                    "viewed", donor.viewed.contains(str(n, "id")), "webNavigateTo", str(n, "webNavigateTo"),
                    "milestoneImageUrl", badge == null ? null : badge + ".png", "milestoneThumbnailUrl", badge == null ? null : badge + "-thumb.png"));
        }
        return out;
    }

    private Object markNotifications(Donor donor, JsonArray items, boolean delete) {
        int changed = 0;
        for (JsonElement e : items) {
            String id = str(e.getAsJsonObject(), "notificationCentreID");
            if (delete) {
                changed += donor.deleted.add(id) ? 1 : 0;
            } else if (e.getAsJsonObject().get("viewed").getAsBoolean() ? donor.viewed.add(id) : donor.viewed.remove(id)) {
                changed++;
            }
        }
        return obj(delete ? "deleted" : "updated", changed);
    }

    /** Preferences are taken for a device registered before (its id binds as deviceId or DeviceId). */
    private Object setPreferences(Donor donor, Map<String, String> form) {
        String device = form.containsKey("deviceId") ? form.get("deviceId") : form.get("DeviceId");
        if (!devices.containsKey(device)) throw new Fail(400, errors("DeviceId", "The device " + device + " is not registered."));
        List<Integer> chosen = new ArrayList<>();
        for (int i = 0; form.containsKey("Preferences[" + i + "]"); i++) {
            int type = Integer.parseInt(form.get("Preferences[" + i + "]"));
            if (!data.getAsJsonArray("notificationTypes").contains(new JsonPrimitive(type))) {
                throw new Fail(400, errors("Preferences", "Unknown notification type " + type + "."));
            }
            chosen.add(type);
        }
        donor.preferences = chosen;
        return donor.preferences;
    }

    // ---- campaigns and stock ----

    private List<Object> campaigns(String base) {
        List<Object> out = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JsonElement e : data.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            boolean live = !today.isBefore(day0.plusDays(c.get("fromDay").getAsInt())) && !today.isAfter(day0.plusDays(c.get("toDay").getAsInt()));
            out.add(obj("campaignId", str(c, "id"), "campaignTitle", str(c, "title"), "campaignStatus", live, "campaignOrder", c.get("order").getAsInt(),
                    "fileName", str(c, "id") + ".png", "campaignImageUrl", base + "images/campaigns/" + str(c, "id") + ".png",
                    "campaignSubtitle", str(c, "subtitle"), "campaignUrl", str(c, "url")));
        }
        return out;
    }

    private Object stockLevels() {
        JsonObject stock = data.getAsJsonObject("stockLevels");
        JsonObject p = stock.getAsJsonObject("plasma");
        List<Object> blood = new ArrayList<>();
        for (JsonElement e : stock.getAsJsonArray("blood")) {
            JsonObject b = e.getAsJsonObject();
            int units = b.get("units").getAsInt();
            blood.add(obj("bloodType", str(b, "bloodType"), "numberOfDays", units / b.get("dailyUse").getAsInt(),
                    "currentStockLevel", units * 100 / b.get("target").getAsInt()));
        }
        return obj("plasmaStockLevel", obj("startDate", STOCK_DAY.format(day0.plusDays(p.get("fromDay").getAsInt())),
                "currentDate", STOCK_DAY.format(LocalDate.now()), "endDate", STOCK_DAY.format(day0.plusDays(p.get("toDay").getAsInt())),
                "currentStockLevel", p.get("collected").getAsInt(), "targetStockLevel", p.get("target").getAsInt()), "bloodStockLevel", blood);
    }

    // ---- images, drawn on request ----

    /** Vertical bars for the bits of the text between two 101 guards. */
    private static byte[] barCode(String text, int width, int height) {
        if (text == null || width <= 0 || height <= 0) throw new Fail(400, errors("", "A bar code needs data, a width and a height."));
        StringBuilder bits = new StringBuilder("101");
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) bits.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        bits.append("101");
        BufferedImage img = canvas(width, height, Color.WHITE);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.BLACK);
        for (int i = 0; i < bits.length(); i++) {
            if (bits.charAt(i) == '1') g.fillRect(i * width / bits.length(), 0, Math.max(1, width / bits.length()), height);
        }
        return png(img);
    }

    private Object image(String name) {
        boolean thumb = name.endsWith("-thumb.png");
        String id = name.substring(name.indexOf('/') + 1).replace("-thumb.png", "").replace(".png", "");
        if (name.startsWith("campaigns/")) {
            Color c = Color.decode(str(find("campaigns", id), "colour"));
            BufferedImage img = canvas(1080, 540, c);
            Graphics2D g = img.createGraphics();
            g.setColor(c.brighter());
            for (int x = -540; x < 1080; x += 120) g.fillPolygon(new int[]{x, x + 60, x + 600, x + 540}, new int[]{540, 540, 0, 0}, 4);
            return png(img);
        }
        if (name.startsWith("milestones/")) {
            JsonObject m = find("milestones", id);
            int size = thumb ? 128 : 512;
            BufferedImage img = canvas(size, size, new Color(0, 0, 0, 0));
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(str(data.getAsJsonObject("badgeColours"), str(m, "colour"))));
            g.fillOval(0, 0, size, size);
            g.setColor(Color.WHITE);
            int n = Math.min(m.get("required").getAsInt(), 10);
            for (int i = 0; i < n; i++) g.fillRect(size / 4 + i * size / 2 / n, size * 3 / 8, Math.max(1, size / 4 / n), size / 4);
            return png(img);
        }
        if (name.startsWith("selfieframes/")) {
            int w = thumb ? 120 : 720, h = thumb ? 160 : 960, edge = w / 12;
            BufferedImage img = canvas(w, h, Color.decode(str(find("selfieFrames", id), "colour")));
            for (int y = edge; y < h - edge * 2; y++) for (int x = edge; x < w - edge; x++) img.setRGB(x, y, 0);
            return png(img);
        }
        throw new Fail(404, errors("", "No image " + name + "."));
    }

    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new Fail(404, errors("", "No image for " + id + "."));
    }

    private static BufferedImage canvas(int w, int h, Color fill) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        return img;
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- small helpers ----

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** The model-state error body the app reads: field name to messages. */
    private static Map<String, Object> errors(String key, String message) {
        return obj(key, Arrays.asList(message));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Compares dotted versions part by part as numbers; missing parts count as 0. */
    private static boolean older(String version, String minimum) {
        String[] a = version.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            m.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
