/*
 * Lets donations code read the screen width as an Int, open milestone details, toggle a loading
 * indicator and record named events.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier

interface DonationsCallback {
    fun getScreenWidth(): Int
    fun navigateToMilestoneDetails(milestoneIdentifier: MilestoneIdentifier)
    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    fun trackEvent(eventName: String)
}
