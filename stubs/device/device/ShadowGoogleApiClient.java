package device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.common.internal.ClientSettings;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services program where a GoogleApiClient connects to it
 * (a Robolectric device has none, so the client never connects): the client GoogleApiClient.Builder
 * builds (play-services-base 18.1.0's zabe) connects at once and tells its connection callbacks
 * so. Registered for every run in robolectric.properties.
 */
@Implements(zabe.class)
public class ShadowGoogleApiClient {
    private Context context;
    private List<GoogleApiClient.ConnectionCallbacks> callbacks;
    private boolean connected;

    @Implementation
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings settings, GoogleApiAvailability availability,
            Api.AbstractClientBuilder<?, ?> clientBuilder, Map<?, ?> apis, List<GoogleApiClient.ConnectionCallbacks> callbacks,
            List<GoogleApiClient.OnConnectionFailedListener> failedListeners, Map<?, ?> clients, int autoManageId, int signInMode, ArrayList<?> apiCallbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Implementation
    protected void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) callback.onConnected(null);
        });
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected void disconnect() {
        connected = false;
    }

    @Implementation
    protected Context getContext() {
        return context;
    }
}
