/*
 * Two navigation hooks keyed by city id, one taking an Int and the other a nullable String.
 */
package nz.co.lanvivio.ui.callbacks

interface CitiesListCallback {
    fun goToSites(cityId: Int, cityName: String?)
    fun goToSuburbs(cityId: String?)
}
