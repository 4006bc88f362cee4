package device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's Google Play services program behind a MapFragment, as ShadowMapView is
 * behind a MapView: the fragment's view holds a DeviceMap, and getMapAsync hands the callback its
 * GoogleMap once the view is made. Registered for every run in robolectric.properties.
 */
@Implements(MapFragment.class)
public class ShadowMapFragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private DeviceMap map;

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        ShadowMapView.setUpFactories();
        map = new DeviceMap(view);
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback);
        waiting.clear();
        return view;
    }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback);
        else new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map.googleMap));
    }

    /** The map this fragment shows. */
    public DeviceMap map() {
        return map;
    }
}
