/*
 * Callback through which the host receives the donation history entry that was clicked.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel

interface OnDonationHistoryItemListener {

    fun onDonationHistoryItemClicked(donationHistory: DonationHistoryViewModel)
}
