package device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the device's Google Play services program where it draws Google Maps, which a
 * Robolectric device does not have (a MapView there only shows that Play services are missing):
 * the view's lifecycle calls are taken, and getMapAsync hands the callback a real GoogleMap over
 * a DeviceMap, an in-memory map. As Play services does when a map is first made, the camera and
 * marker icon factories are set up here: an icon is kept as what it was made from (a resource id,
 * a bitmap), not drawn. Registered for every run in robolectric.properties.
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {
    @RealObject private MapView view;
    private DeviceMap map;

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        setUpFactories();
        map = new DeviceMap(view);
    }

    /** A camera update is kept as the position (or, for newLatLng, the target) it moves to. */
    static void setUpFactories() {
        CameraUpdateFactory.zza(DeviceMap.proxy(ICameraUpdateFactoryDelegate.class, (proxy, method, args) -> {
            if (method.getName().equals("newLatLng")) return ObjectWrapper.wrap(args[0]);
            if (!method.getName().equals("newLatLngZoom")) throw new UnsupportedOperationException(method.getName());
            return ObjectWrapper.wrap(new CameraPosition((LatLng) args[0], (Float) args[1], 0, 0));
        }));
        BitmapDescriptorFactory.zza(DeviceMap.proxy(zzi.class, (proxy, method, args) -> ObjectWrapper.wrap(args[0])));
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map.googleMap));
    }

    @Implementation
    protected void onResume() {}

    @Implementation
    protected void onPause() {}

    @Implementation
    protected void onDestroy() {}

    /** The map this view shows, for finding and tapping its markers. */
    public DeviceMap map() {
        return map;
    }
}
