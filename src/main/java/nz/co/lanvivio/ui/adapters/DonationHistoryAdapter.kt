/*
 * Lists donation history entries in a RecyclerView, with a loading row kept at the end of the
 * list. The row type depends on whether an entry has an id, and onCreateViewHolder picks the
 * matching holder. Callers add the loading row with createLoadingView, insert pages of entries
 * ahead of it with addItems, and take it away with removeLoadingView, so the last two assume the
 * last item is that row.
 */
package nz.co.lanvivio.ui.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnDonationHistoryItemListener
import nz.co.lanvivio.ui.adapters.viewholders.donationhistory.BaseDonationHistoryViewHolder
import nz.co.lanvivio.ui.adapters.viewholders.donationhistory.DonationHistoryLoadViewHolder
import nz.co.lanvivio.ui.adapters.viewholders.donationhistory.DonationHistoryViewHolder

class DonationHistoryAdapter(private val listener: OnDonationHistoryItemListener) : RecyclerView.Adapter<BaseDonationHistoryViewHolder>() {

    private val items = mutableListOf<DonationHistoryViewModel>()

    // Items without an id are the loading placeholder (type 1); real entries are type 2
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item.donationHistoryId == null) 1 else 2
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseDonationHistoryViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDonationHistoryViewHolder {
        return if (viewType == 2) DonationHistoryViewHolder.create(parent, listener)
            else DonationHistoryLoadViewHolder.create(parent, listener)
    }

    // Inserts the new items before the trailing loading view
    fun addItems(items: List<DonationHistoryViewModel>) {
        // With 5 items, the last being the loader, 3 new entries go to positions 4 to 6 and the
        // loader moves to 7.
        val position = itemCount - 1
        this.items.addAll(position, items)
        notifyItemRangeInserted(position, items.size)
    }

    fun createLoadingView() {
        // All-null fields, the id among them, make this entry a type 1 loading row.
        this.items.add(DonationHistoryViewModel(null, null, null, null, null, null, null, null))
        notifyItemInserted(itemCount - 1)
    }

    fun removeLoadingView() {
        val position = itemCount - 1
        this.items.removeAt(position)
        notifyItemRemoved(position)
    }
}
