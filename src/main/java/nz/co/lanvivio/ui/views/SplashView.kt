/*
 * Splash contract that routes to either the app update screen or the main screen.
 */
package nz.co.lanvivio.ui.views

interface SplashView : DefaultView {

    fun goToAppUpdateActivity()

    fun goToMainActivity()

}
