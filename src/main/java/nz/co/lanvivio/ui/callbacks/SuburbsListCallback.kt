/*
 * Single hook taking an Int city id and a nullable String suburb id.
 */
package nz.co.lanvivio.ui.callbacks

interface SuburbsListCallback {
    fun goToSites(cityId: Int, suburbId: String?)
}
