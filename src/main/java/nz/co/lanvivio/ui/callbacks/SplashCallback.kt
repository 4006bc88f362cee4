/*
 * Two exits from the splash screen: the main activity or the app update one.
 */
package nz.co.lanvivio.ui.callbacks

interface SplashCallback {
    fun goToMainActivity()
    fun goToAppUpdateActivity()
}
