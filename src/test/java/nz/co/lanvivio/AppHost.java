package nz.co.lanvivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import apistub.DonorApiServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import com.github.salomonbrys.kodein.Container;
import com.github.salomonbrys.kodein.Kodein;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import nz.co.lanvivio.app.R;
import nz.co.lanvivio.ui.activities.MainActivity;
import nz.co.lanvivio.ui.activities.SplashActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Hosts the app under Robolectric the way a device would: the donor API stand-in runs on this
 * machine and the app is pointed at it, activities the app starts are created in turn, and the main
 * looper runs while the app's background work finishes. With -Dscreens=DIR each screen reached is
 * written there as a PNG and as its visible text.
 */
public final class AppHost {
    public static final DonorApiServer SERVER = startServer();

    private static DonorApiServer startServer() {
        try {
            DonorApiServer server = DonorApiServer.start(0);
            System.setProperty("donor.api.base", "http://127.0.0.1:" + server.port() + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private AppHost() {}

    /** Runs the main looper (and its delayed work) for about ms milliseconds of app time. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the app until the condition holds; fails once 20 s of app time and 15 s of real time
     * (the app's background work runs in real time) have passed.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long start = System.nanoTime();
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i >= 400 && System.nanoTime() - start > 15_000_000_000L) {
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.type >= Log.WARN) System.err.println(item.tag + ": " + item.msg + " " + item.throwable);
                }
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the app starts and creates it as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity followNextStarted() {
        Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return start(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric makes a new application for each test in one JVM, while the app's graph (Kodein.kt)
     * is static: its singletons but the context holder are dropped, and so are the FileProvider's
     * paths and JobIntentService's enqueuers (each holds the first application's scheduler), so each
     * test starts as a new process would.
     */
    public static void freshProcess() {
        try {
            Field bindings = Container.class.getDeclaredField("bindingMap");
            Field made = Kodein.Binding.class.getDeclaredField("made");
            bindings.setAccessible(true);
            made.setAccessible(true);
            for (Object binding : ((Map<?, ?>) bindings.get(KodeinKt.getKodein().get_container())).values()) {
                if (!(made.get(binding) instanceof ContextFactory)) made.set(binding, null);
            }
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher and follows it to home, signed out. */
    public static MainActivity startHome() {
        freshProcess();
        start(SplashActivity.class, null);
        return (MainActivity) followNextStarted();
    }

    /**
     * Starts the app to home and signs in there as a donor would: Log in, the sign-in stand-in's
     * donor, then the app's own chain of requests until home shows the donor signed in.
     */
    public static MainActivity startSignedIn() {
        MainActivity home = startHome();
        // As a donor would, Log in is tapped once home has loaded: home's first requests go out
        // before there is a token, and their 401, handled after the sign-in, would end it
        View loading = home.findViewById(R.id.loading_view);
        waitUntil("home to load", () -> loading.getVisibility() != View.VISIBLE);
        idle(500);
        home.findViewById(R.id.login_button).performClick();
        View login = home.findViewById(R.id.login_button);
        waitUntil("the donor's profile", () -> login.getVisibility() == View.GONE);
        idle(500);
        return home;
    }

    /** The text of every shown TextView (buttons included), one per line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** With -Dscreens=DIR, writes the activity's window as DIR/name.png and its text as DIR/name.txt. */
    public static void capture(Activity activity, String name) throws IOException {
        String dir = System.getProperty("screens");
        if (dir == null) return;
        new File(dir).mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, name + ".txt").toPath(), visibleText(root).getBytes(StandardCharsets.UTF_8));
    }
}
