/*
 * Link opening, navigation to team selection, and a connectivity check with its error dialog.
 */
package nz.co.lanvivio.ui.callbacks

interface TeamRedCallback {

    fun onLinkClicked(url: String)
    fun navigateToTeamRedSelection()
    fun hasInternetConnection(): Boolean
    fun showInternetConnectionErrorDialog()
}
