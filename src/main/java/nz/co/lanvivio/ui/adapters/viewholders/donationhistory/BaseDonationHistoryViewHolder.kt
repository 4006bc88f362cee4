/*
 * Abstract base for donation history list rows: each subclass inflates its own layout and fills it
 * from one DonationHistoryViewModel in bind, keeping the shared listener.
 */
package nz.co.lanvivio.ui.adapters.viewholders.donationhistory

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnDonationHistoryItemListener

abstract class BaseDonationHistoryViewHolder(
    view: View,
    private val listener: OnDonationHistoryItemListener
) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: DonationHistoryViewModel)
}
