package device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzau;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's Google Play services program where it gives the fused location
 * (LocationServices.FusedLocationApi, play-services-location 21.0.1's zzau), which a Robolectric
 * device does not have: the last location is the device's latest fix from its GPS or network
 * provider (set in a test through Robolectric's LocationManager), and each later GPS fix goes to the
 * listeners that asked for updates. Registered for every run in robolectric.properties.
 */
@Implements(zzau.class)
public class ShadowFusedLocationApi {

    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener forwarder = listener::onLocationChanged;
        forwarders.put(listener, forwarder);
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, forwarder, Looper.getMainLooper());
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) manager(client).removeUpdates(forwarder);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
