package nz.co.lanvivio.infrastructure.data.view

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

data class MapMarkerViewModel(val location: LocationViewModel) : ClusterItem {

    /**
     * Built once and cached, so getPosition always returns the same instance, as ClusterItem
     * requires.
     */
    private val latLong by lazy { LatLng(location.latitude, location.longitude) }

    /**
     * The position of this marker. This must always return the same value.
     */
    override fun getPosition(): LatLng {
        return latLong
    }

    /**
     * The title of this marker.
     */
    override fun getTitle(): String {
        // A null siteName shows as an empty title.
        return location.siteName ?: ""
    }

    /**
     * The description of this marker.
     */
    override fun getSnippet(): String {
        return location.address
    }

    companion object {
        fun fromLocationViewModel(model: LocationViewModel): MapMarkerViewModel {
            return MapMarkerViewModel(model)
        }
    }
}
