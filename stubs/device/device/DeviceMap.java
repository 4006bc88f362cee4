package device;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map Google Play services draws behind a GoogleMap (see ShadowMapView): the
 * map's delegate kept in memory, with its markers, camera, my-location layer and listeners. A
 * moved camera is reported idle, as a map is once it has moved. Markers can be listed and tapped
 * as on a screen. The delegate interfaces are those of play-services-maps 19.0.0, whose marker
 * delegate has obfuscated method names (noted with the Marker method that calls each).
 */
public final class DeviceMap implements InvocationHandler {
    public final GoogleMap googleMap = new GoogleMap(proxy(IGoogleMapDelegate.class, this));
    private final View view;
    private final List<Pin> pins = new ArrayList<>();
    private final Map<String, Object> listeners = new HashMap<>();
    /** A fresh map looks at 0,0 from far out. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean myLocationEnabled;

    DeviceMap(View view) {
        this.view = view;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Pin pin : pins) markers.add(pin.marker);
        return markers;
    }

    /** The icon a marker shows: what it was made from (a resource id or a bitmap). */
    public Object icon(Marker marker) {
        return pin(marker).icon;
    }

    /** Taps a marker: the map's marker click listener gets it. */
    public void tap(Marker marker) {
        fire("setOnMarkerClickListener", pin(marker).delegate);
    }

    private Pin pin(Marker marker) {
        for (Pin pin : pins) if (pin.marker.equals(marker)) return pin;
        throw new IllegalArgumentException("not on this map: " + marker);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        String name = method.getName();
        if (name.startsWith("setOn")) listeners.put(name, args[0]);
        switch (name) {
            case "getCameraPosition": return camera;
            case "moveCamera":
            case "animateCamera":
                Object update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                camera = update instanceof LatLng ? new CameraPosition((LatLng) update, camera.zoom, 0, 0) : (CameraPosition) update;
                new Handler(Looper.getMainLooper()).post(() -> fire("setOnCameraIdleListener"));
                return null;
            case "getProjection": return proxy(IProjectionDelegate.class, (p, m, a) -> m.getName().equals("getVisibleRegion") ? visibleRegion() : none(p, m, a));
            case "getUiSettings": return proxy(IUiSettingsDelegate.class, DeviceMap::none); // its controls are not drawn
            case "addMarker": return new Pin((MarkerOptions) args[0]).delegate;
            case "isMyLocationEnabled": return myLocationEnabled;
            case "setMyLocationEnabled":
                myLocationEnabled = (Boolean) args[0];
                return null;
            default: return none(proxy, method, args);
        }
    }

    /** Calls the listener set through the given delegate setter, if one is set. */
    private void fire(String setter, Object... args) {
        Object listener = listeners.get(setter);
        if (listener == null) return;
        try {
            for (Method m : IGoogleMapDelegate.class.getMethods()) {
                if (m.getName().equals(setter)) m.getParameterTypes()[0].getDeclaredMethods()[0].invoke(listener, args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the view shows around the camera's target at its zoom (256 dp across the world at zoom 0). */
    private VisibleRegion visibleRegion() {
        double perPixel = 360 / (256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
        double halfWidth = Math.min(view.getWidth() * perPixel / 2, 179.9), halfHeight = view.getHeight() * perPixel / 2;
        LatLng t = camera.target;
        LatLng southWest = new LatLng(Math.max(t.latitude - halfHeight, -85), t.longitude - halfWidth);
        LatLng northEast = new LatLng(Math.min(t.latitude + halfHeight, 85), t.longitude + halfWidth);
        return new VisibleRegion(southWest, new LatLng(southWest.latitude, northEast.longitude),
                new LatLng(northEast.latitude, southWest.longitude), northEast, new LatLngBounds(southWest, northEast));
    }

    /** One marker: the delegate behind a Marker. */
    private final class Pin implements InvocationHandler {
        final zzah delegate = proxy(zzah.class, this);
        final Marker marker = new Marker(delegate);
        LatLng position;
        Object icon;
        String title;
        String snippet;
        IObjectWrapper tag = ObjectWrapper.wrap(null);

        Pin(MarkerOptions options) {
            position = options.getPosition();
            icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zza());
            title = options.getTitle();
            snippet = options.getSnippet();
            pins.add(this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "zzj": return position;                          // getPosition
                case "zzw": position = (LatLng) args[0]; return null; // setPosition
                case "zzt": icon = ObjectWrapper.unwrap((IObjectWrapper) args[0]); return null; // setIcon
                case "zzm": return title;                             // getTitle
                case "zzA": title = (String) args[0]; return null;    // setTitle
                case "zzl": return snippet;                           // getSnippet
                case "zzy": snippet = (String) args[0]; return null;  // setSnippet
                case "zzi": return tag;                               // getTag
                case "zzz": tag = (IObjectWrapper) args[0]; return null; // setTag
                case "zzo": pins.remove(this); return null;           // remove
                case "zzE": return proxy == args[0];                  // equals
                case "zzg": return System.identityHashCode(proxy);    // hashCode
                default: return none(proxy, method, args);
            }
        }
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    /** The answer of a call the map has nothing for: identity for Object's methods, else nothing. */
    private static Object none(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return method.getDeclaringClass().getSimpleName() + "@" + System.identityHashCode(proxy);
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }
}
