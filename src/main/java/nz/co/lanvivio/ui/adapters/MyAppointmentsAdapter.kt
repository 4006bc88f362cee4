/*
 * Lists appointment confirmation view models in a RecyclerView with one holder type, each holder
 * built with the shared listener. setItems always clears through clearAdapter first, so the list
 * is replaced rather than appended to. Each change is reported with range notifications instead of
 * a full refresh.
 */
package nz.co.lanvivio.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnMyAppointmentsListener
import nz.co.lanvivio.ui.adapters.viewholders.MyAppointmentViewHolder

class MyAppointmentsAdapter(
    private val listener: OnMyAppointmentsListener
) : RecyclerView.Adapter<MyAppointmentViewHolder>() {

    private val items = ArrayList<ReserveConfirmResponseViewModel>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: MyAppointmentViewHolder,
        position: Int
    ) {
        val item = items[position]
        return holder.bind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = MyAppointmentViewHolder.create(parent, listener)

    fun setItems(items: List<ReserveConfirmResponseViewModel>) {
        clearAdapter()

        if (items.isNotEmpty()) {
            this.items.addAll(items)
            // Skipped for an empty list, which leaves the adapter empty after the clear.
            notifyItemRangeInserted(0, items.size)
        }
    }

    fun clearAdapter() {
        val oldSize = items.size
        // The removal range uses the size read before clearing; an empty list gives a zero-length
        // range.
        notifyItemRangeRemoved(0, oldSize)
        items.clear()
    }
}
