/*
 * Mirrors CitiesListCallback: goToSites takes an Int region id and goToCities a nullable String
 * one.
 */
package nz.co.lanvivio.ui.callbacks

interface RegionsListCallback {
    fun goToSites(regionId: Int, regionName: String?)
    fun goToCities(regionId: String?)
}
