/*
 * Keeps an in-memory list of favourite locations and answers questions about it by siteId. Only
 * updateFavouriteLocations changes the list, replacing it wholesale, so callers compute a changed
 * id list first and pass the new locations back.
 */
package nz.co.lanvivio.infrastructure.sync

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

class FavouriteLocationsSyncer {
    private val favouriteLocationsList: ArrayList<LocationViewModel> by lazy {
        ArrayList<LocationViewModel>()
    }

    fun getNewFavouriteSiteIdsIfAddedOrRemoved(
        location: LocationViewModel,
        isAddingNewLocation: Boolean
    ): List<String> {
        // Duplicate siteIds collapse, and the returned order follows the HashSet, not the stored
        // list. Removing an absent id leaves the set unchanged.
        val locations = HashSet<String>()
        locations.addAll(getFavouriteLocationsIdSet())
        if (isAddingNewLocation) {
            locations.add(location.siteId)
        } else {
            locations.remove(location.siteId)
        }
        return locations.toList()
    }

    fun getFavouriteLocations(): List<LocationViewModel> {
        return favouriteLocationsList.toList()
    }

    fun getFavouriteLocationsIdSet() : Set<String> {
        return favouriteLocationsList.map { it.siteId }.toSet()
    }

    fun updateFavouriteLocations(favouriteLocationsList: List<LocationViewModel>) {
        this.favouriteLocationsList.clear()
        this.favouriteLocationsList.addAll(favouriteLocationsList)
    }

    fun isAllowedToAddMoreLocations(): Boolean {
        // Caps favourites at five, so this is true only for sizes 0 to 4.
        return favouriteLocationsList.size < 5
    }

    fun isInFavourites(location: LocationViewModel): Boolean {
        return getFavouriteLocationsIdSet().contains(location.siteId)
    }

    private companion object
}
