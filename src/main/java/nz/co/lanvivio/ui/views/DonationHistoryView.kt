/*
 * Donation history screen contract that fills its adapter with history items.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel

interface DonationHistoryView : LoadDataView {
    fun populateAdapter(donationHistory: List<DonationHistoryViewModel>)
}
