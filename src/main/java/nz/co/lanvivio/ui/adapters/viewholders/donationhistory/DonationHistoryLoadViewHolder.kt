/*
 * A donation history row holder for the loading indicator, inflated from item_indicator, which
 * shows no item data and only signals the listener when bound.
 */
package nz.co.lanvivio.ui.adapters.viewholders.donationhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnDonationHistoryItemListener

class DonationHistoryLoadViewHolder(
    view: View,
    private val listener: OnDonationHistoryItemListener
) : BaseDonationHistoryViewHolder(view, listener) {

    private lateinit var item: DonationHistoryViewModel

    override fun bind(item: DonationHistoryViewModel) {
        this.item = item
        // Binding passes the item to the click callback, so the listener hears from this row each
        // time it is bound, not when it is tapped.
        listener.onDonationHistoryItemClicked(item)
    }

    companion object {

        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        fun create(container: ViewGroup, listener: OnDonationHistoryItemListener): DonationHistoryLoadViewHolder {
            return LayoutInflater.from(container.context)
                .inflate(R.layout.item_indicator, container, false)
                .let { DonationHistoryLoadViewHolder(it, listener) }
        }
    }
}
