/*
 * Declares what a screen must provide: a connectivity check, an error dialog, and navigation to
 * selection or a URL.
 */
package nz.co.lanvivio.ui.views

interface TeamRedView : DefaultView {

    fun showInternetConnectionErrorDialog()
    fun hasInternetConnection(): Boolean
    fun navigateToTeamRedSelection()
    fun navigateToUrl(url: String)
}
