/*
 * Holds notification history models for a RecyclerView, with bulk replacement plus single-item
 * insert and remove at a position. setItems clears and then refills the list. addItem and
 * removeItem catch any exception, such as one from an out-of-range position, and log its message,
 * so a bad position ends in a log entry rather than a crash.
 */
package nz.co.lanvivio.ui.adapters

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnNotificationsListener
import nz.co.lanvivio.ui.adapters.viewholders.NotificationViewHolder

class NotificationsAdapter(private val listener: OnNotificationsListener) :
    RecyclerView.Adapter<NotificationViewHolder>() {

    /**
     * Public and mutable, so outside code can change it without sending any notification.
     */
    val items = ArrayList<NotificationHistoryViewModel>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) =
        holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NotificationViewHolder.create(parent, listener)

    fun setItems(items: List<NotificationHistoryViewModel>) {
        clearAdapter()
        if (items.isNotEmpty()) {
            this.items.addAll(items)
            notifyItemRangeInserted(0, items.size)
        }
    }

    fun clearAdapter() {
        notifyItemRangeRemoved(0, items.size)
        items.clear()
    }

    /**
     * A null model is ignored. Position must lie in 0..size; e.g. with 3 items, 3 appends, while 4
     * throws and is only logged.
     */
    fun addItem(model: NotificationHistoryViewModel?, position: Int) {
        model?.let {
            try {
                items.add(position, it)
                notifyItemInserted(position)
            } catch (e: Exception) {
                e.message?.let {
                    Log.e("NotificationsAdapter", it)
                }
            }
        }
    }

    /**
     * Returns the removed model, or null when items[position] throws; passing that model and the
     * same position to addItem puts it back.
     */
    fun removeItem(position: Int): NotificationHistoryViewModel? {
        var notificationModel: NotificationHistoryViewModel? = null
        try {
            notificationModel = items[position]
            items.removeAt(position)
            notifyItemRemoved(position)
        } catch (e: Exception) {
            e.message?.let {
                Log.e("NotificationsAdapter", it)
            }
        }

        return notificationModel
    }
}
