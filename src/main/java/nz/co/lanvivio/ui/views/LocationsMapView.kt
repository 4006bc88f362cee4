/*
 * Map screen contract: the presenter can read the device location and the user, move the camera,
 * show locations, toggle a separate favourite loading indicator, report favourite changes and
 * request a refresh.
 */
package nz.co.lanvivio.ui.views

import android.location.Location

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface LocationsMapView : LoadDataView {
    /**
     * May return null, so callers need a path for when no device location is available.
     */
    fun getLocation(): Location?
    val user: UserInfoModel?

    fun showFavouriteLoading()
    fun hideFavouriteLoading()

    fun setCameraLocation(latitude: Double, longitude: Double)
    fun showFavouriteMessage(hasAddedToFavourites: Boolean, location: LocationViewModel)
    fun showLocations(locations: List<LocationViewModel>)
    fun requestServerErrorBanner()
    fun refreshData()

    fun updateFavouriteLocations(favouriteLocations: List<LocationViewModel>)
}
