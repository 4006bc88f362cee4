/*
 * Runs the app's real use cases and HTTP clients against a JDK HttpServer bound to loopback on a
 * free port. Its single handler records each request's path and Authorization header, then answers
 * with the next queued status and body. startServer points the donor.api.base system property at
 * that server and only then builds the session, so the adapter helpers must run after setup;
 * stopServer puts the earlier property back. A session listener records expiry and bad-request
 * callbacks in sessionHeard, so tests can check what reached the session as well as what the use
 * case emitted.
 */
package nz.co.lanvivio.infrastructure.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import nz.co.lanvivio.NonEligibleAgeToDonateException;
import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity;
import nz.co.lanvivio.infrastructure.executors.ExecutionThread;
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase;
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase;
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateOurBloodCentresUseCase;
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultipleImpl;
import nz.co.lanvivio.infrastructure.network.session.ClientSession;
import nz.co.lanvivio.infrastructure.network.session.ClientSessionImpl;
import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rx.Scheduler;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

/** Use cases over the app's own HTTP clients against a server on this machine that answers in turn what each test queues. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUseCaseTest {

    /**
     * Both subscription and observation run on the calling thread, so execute returns only once
     * the stream has ended and TestSubscriber assertions can follow at once without waiting.
     */
    private static final ExecutionThread IMMEDIATE = new ExecutionThread() {
        @Override public Scheduler getSubscribeThread() { return Schedulers.immediate(); }
        @Override public Scheduler getObserverThread() { return Schedulers.immediate(); }
    };

    /**
     * FIFO of {status code, body text} pairs. The handler removes one per request, so a test
     * queues exactly one reply per request it expects, in order; a request with nothing queued
     * makes remove throw inside the handler.
     */
    private final Deque<Object[]> replies = new ArrayDeque<>();
    /**
     * Each entry is "path header"; a request with no Authorization header is recorded as "path
     * null" by string concatenation.
     */
    private final List<String> requests = new ArrayList<>();
    private final List<String> sessionHeard = new ArrayList<>();
    private final ClientSession.SessionExpiredListener listener = new ClientSession.SessionExpiredListener() {
        @Override public void onSessionExpired() { sessionHeard.add("expired"); }
        @Override public void handleBadRequest(int code, ResponseBody errorBody) {
            try {
                // The body is read here so a test can compare code and text together, e.g. "400
                // {\"message\":\"Bad\"}".
                sessionHeard.add(code + " " + errorBody.string());
            } catch (IOException e) {
                // The listener method cannot throw the checked IOException, so it is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
    };
    private HttpServer server;
    private String appBase;
    private Context context;
    private SharedPreferences prefs;
    private MsalProviderMultipleImpl msal;
    private ClientSession session;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            // remove, not poll, so an unexpected extra request fails instead of being answered
            // with nothing.
            Object[] reply = replies.remove();
            byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; an empty reply string such as
            // those queued for 304 and 401 takes that path, and any other reply sends its exact
            // UTF-8 byte count.
            exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The prior value is kept so stopServer can restore it.
        appBase = System.getProperty("donor.api.base");
        // Must be set before any client below is created, because the clients read this property
        // for their base URL.
        System.setProperty("donor.api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        msal = new MsalProviderMultipleImpl(prefs);
        session = new ClientSessionImpl(prefs, msal);
        // Registers the listener, so the session's expiry and bad-request callbacks land in
        // sessionHeard.
        session.resume(listener);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // When the property was unset before, it is cleared rather than set, so no loopback URL
        // leaks into later tests.
        if (appBase == null) System.clearProperty("donor.api.base");
        else System.setProperty("donor.api.base", appBase);
    }

    private void reply(int code, String body) {
        replies.add(new Object[]{code, body});
    }

    private static <T> TestSubscriber<T> run(NetworkUseCase<?, T> useCase) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        useCase.execute(subscriber);
        return subscriber;
    }

    private UpdateOurBloodCentresUseCase centresUseCase() {
        // Built fresh on each call, so every run goes through a new public client pointed at this
        // test's server.
        return new UpdateOurBloodCentresUseCase(PublicAdapter.Companion.get(PublicHttpClient.INSTANCE.create(context, new CertificateAssetManager(context))), IMMEDIATE, session);
    }

    private PrivateAdapter privateAdapter() {
        return PrivateAdapter.Companion.get(PrivateHttpClient.INSTANCE.create(session, context, new CertificateAssetManager(context), msal));
    }

    @Test
    public void publicUseCaseStoresOn200AndCannotMapTheBodyless304() {
        reply(200, "[{\"donationSiteID\":\"S-1\",\"donorCentreName\":\"Centre One\",\"sortOrder\":1}]");
        run(centresUseCase()).assertCompleted();
        // The 200 body's one centre is now the first stored row.
        assertEquals("Centre One", new Select().from(OurBloodCentreEntity.class).queryList().get(0).getDonorCentreName());

        // 304 goes to mapAction like 200, but Retrofit gives a 304 no body: the non-null mapAction
        // refuses it, the stream fails and the stored centres stay.
        reply(304, "");
        run(centresUseCase()).assertError(NullPointerException.class);
        // Still one row: the failed 304 run neither cleared nor added centres.
        assertEquals(1, new Select().from(OurBloodCentreEntity.class).queryList().size());
    }

    @Test
    public void badRequestGoesToTheSessionAndServerErrorsFailTheUseCase() {
        reply(400, "{\"message\":\"Bad\"}");
        TestSubscriber<?> bad = run(centresUseCase());
        // A 400 does not fail the stream: the use case emits a single null and completes, while
        // the code and body go to handleBadRequest.
        bad.assertValue(null);
        bad.assertCompleted();
        assertEquals(Collections.singletonList("400 {\"message\":\"Bad\"}"), sessionHeard);

        reply(500, "Donors must be between 16 years and 81 years old.");
        // For a 500 the body text chooses the error: this age message maps to
        // NonEligibleAgeToDonateException, while other 500 text, as in the next case, surfaces as
        // UnsupportedOperationException.
        run(centresUseCase()).assertError(NonEligibleAgeToDonateException.class);
        reply(500, "Server fault");
        run(centresUseCase()).assertError(UnsupportedOperationException.class);
    }

    @Test
    public void privateClientSendsTheTokenToSharedEndpointsAndElsewhereOnlyAfterA401() {
        session.setAccessToken("tok-1");
        reply(200, "[]");
        // DateSlots carries the bearer token on its first try, as the first recorded request
        // shows.
        privateAdapter().getDateSlots(Collections.<String, String>emptyMap()).toBlocking().first();

        // UserInfo is first sent without a token; this 401 makes the client retry with it, and the
        // queued 200 answers the retry.
        reply(401, "");
        reply(200, "{\"email\":\"donor@example.org\"}");
        run(new GetUserInfoUseCase(privateAdapter(), prefs, msal, IMMEDIATE, session)).assertCompleted();
        assertEquals("donor@example.org", session.getCurrentUserInfo().getEmail());

        // The retry already carried the token, so a second 401 is the use case's: the session expires.
        reply(401, "");
        reply(401, "");
        run(new GetUserInfoUseCase(privateAdapter(), prefs, msal, IMMEDIATE, session)).assertCompleted();
        // Five requests in order: DateSlots with the token, then UserInfo twice (bare, then with
        // the token) for each of the two runs.
        assertEquals(Arrays.asList("/api/Appointment/v1/DateSlots Bearer tok-1",
                "/api/Account/v1/UserInfo null", "/api/Account/v1/UserInfo Bearer tok-1",
                "/api/Account/v1/UserInfo null", "/api/Account/v1/UserInfo Bearer tok-1"), requests);
        // Only the second run's repeated 401 reached the session, and it did so as one expiry, not
        // a bad request.
        assertEquals(Collections.singletonList("expired"), sessionHeard);
        // Expiry also clears the stored access token.
        assertNull(session.getAccessToken());
    }
}
