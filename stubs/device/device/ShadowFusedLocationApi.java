package device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzau;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services program where it gives the fused location
 * (LocationServices.FusedLocationApi, play-services-location 21.0.1's zzau), which a Robolectric
 * device does not have: the last location is the device's latest fix from its GPS or network
 * provider (set in a test through Robolectric's LocationManager). The device stays where it is, so
 * update requests are taken but send nothing. Registered for every run in robolectric.properties.
 */
@Implements(zzau.class)
public class ShadowFusedLocationApi {

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
