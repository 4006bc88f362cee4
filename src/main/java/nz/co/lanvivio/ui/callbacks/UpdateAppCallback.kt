/*
 * Single hook that sends the user to the app's Play Store page.
 */
package nz.co.lanvivio.ui.callbacks

interface UpdateAppCallback {
    fun goToPlayStorePage()
}
