/*
 * Wraps an AvailabilityColumnView as a RecyclerView row. create builds the view to fill the
 * parent's width and wrap its own content height. bind pushes every display setting, the event
 * listener and the column's item list into that view. The settings are applied before updateList,
 * so the list is handed over only after the sizing, merging, rendering and message options are in
 * place.
 */
package nz.co.lanvivio.ui.adapters.availability.viewholders

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityColumn
import nz.co.lanvivio.ui.widgets.availability.AvailabilityColumnView

class AvailabilityColumnViewHolder(view: View, eventListener: AvailabilityEventListener): RecyclerView.ViewHolder(view) {
    private var data: AvailabilityColumn? = null
        private set
    private var eventListener = eventListener

    /**
     * Each call sets every option again on the reused view, so nothing set here carries over from
     * a previous column; a null transformer or divider is passed through as null.
     */
    fun bind(data: AvailabilityColumn, totalRecognisedContentType: Int, singleItemHeightInDp: Int, itemMarginInDp: Int, unavailableItemMergeType: UnavailableItemMergeType, availableItemRenderType: AvailableItemRenderType, unavailableMessage: String, availableMessageTransformer: ((Int) -> String)?, divider: DividerItemDecoration?) {
        this.data = data

        val itemView = itemView

        // Views of any other type are left untouched, but create always supplies an
        // AvailabilityColumnView.
        if (itemView is AvailabilityColumnView) {

            with(itemView) {
                setTotalRecognisedContentType(totalRecognisedContentType)
                setSingleItemHeightInDp(singleItemHeightInDp)
                setItemMarginInDp(itemMarginInDp)
                setUnavailableItemMergeType(unavailableItemMergeType)
                setAvailableItemRenderType(availableItemRenderType)
                setUnavailableMessage(unavailableMessage)
                setAvailableMessageTransformer(availableMessageTransformer)
                setDivider(divider)

                setEventListener(this@AvailabilityColumnViewHolder.eventListener)

                // A Placeholder column is given an empty list in place of any items from an
                // earlier bind.
                when (data) {
                    is AvailabilityColumn.Content -> updateList(data.itemTypeList)
                    is AvailabilityColumn.Placeholder -> updateList(emptyList())
                }
            }
        }
    }

    companion object {

        fun create(container: ViewGroup, eventListener: AvailabilityEventListener): AvailabilityColumnViewHolder {
            val context = container.context

            val view = with(AvailabilityColumnView(context)) {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                this
            }

            return AvailabilityColumnViewHolder(view, eventListener)
        }
    }
}
