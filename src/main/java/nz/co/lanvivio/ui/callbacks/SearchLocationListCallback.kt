/*
 * Adds banner and connectivity hooks to the location click hook of LocationListCallback.
 */
package nz.co.lanvivio.ui.callbacks

interface SearchLocationListCallback : LocationListCallback {
    fun onShowServerErrorBannerRequested()
    fun onInternetConnectionCheckRequested(): Boolean
}
