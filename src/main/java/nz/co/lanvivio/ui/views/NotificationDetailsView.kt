/*
 * Standalone contract, not a DefaultView, for confirming deletions and showing errors whose
 * message may be null.
 */
package nz.co.lanvivio.ui.views

interface NotificationDetailsView {
    fun onNotificationsDeleted()
    fun showErrorMessage(message: String?, buttonDescription: String)
}
