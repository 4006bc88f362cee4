/*
 * Single click hook passing a nullable URL for the chosen centre.
 */
package nz.co.lanvivio.ui.callbacks

interface OurBloodCentresCallback {
    fun onBloodCentreClicked(url: String?)
}
