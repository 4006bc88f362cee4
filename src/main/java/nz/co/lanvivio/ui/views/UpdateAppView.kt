/*
 * Declares the single action of opening the app's Play Store page.
 */
package nz.co.lanvivio.ui.views

interface UpdateAppView : DefaultView {

    fun goToPlayStorePage()

}
