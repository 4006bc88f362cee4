/*
 * Single hook taking a platform android.app.Fragment rather than a support-library one.
 */
package nz.co.lanvivio.ui.callbacks

import android.app.Fragment

interface FavouriteLocationsCallback {
    fun coordinateFavouriteLocationUpdateChanges(favouriteLocationsDetails: Fragment)
}
