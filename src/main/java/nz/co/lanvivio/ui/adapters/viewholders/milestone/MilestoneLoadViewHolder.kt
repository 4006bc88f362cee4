/*
 * Shows the milestone loading cell: bind tells the listener the loader is in place, then, inside a
 * global layout callback, resizes the cell container to a square of boxSize pixels.
 */
package nz.co.lanvivio.ui.adapters.viewholders.milestone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.utils.PixelDpUtil
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.infrastructure.utils.extensions.addTemporaryOnGlobalLayoutListener
import nz.co.lanvivio.ui.adapters.listeners.OnMilestoneItemListener

class MilestoneLoadViewHolder(
    view: View,
    private val listener: OnMilestoneItemListener
) : BaseMilestoneViewHolder(view, listener) {

    private val itemContainer by bindView<FrameLayout>(R.id.item_container)
    /**
     * Zero means unset: the getter then converts BOX_WIDTH dp to pixels through PixelDpUtil and
     * caches the result, so setBoxSize(0) restores the default.
     */
    private var boxSize = 0
        get() {
            if (field == 0) {
                field = PixelDpUtil.convertDpToPx(
                    itemView.context,
                    BOX_WIDTH
                ).toInt()
            }
            return field
        }

    override fun setBoxSize(boxSize: Int) {
        this.boxSize = boxSize
    }

    /**
     * The model is not used; sizing is deferred to a callback registered through
     * addTemporaryOnGlobalLayoutListener rather than done at once.
     */
    override fun bind(model: MilestoneViewModel?) {
        listener.onLoadingViewInitialised()
        itemContainer.addTemporaryOnGlobalLayoutListener {
            itemContainer.layoutParams.apply {
                width = boxSize
                height = boxSize
                LOG_D(TAG, "boxSize: $boxSize")
                // Assigning the params back makes the view request a new layout; changing the
                // object alone would not resize it.
                itemContainer.layoutParams = this
            }
        }
    }

    companion object {

        private const val TAG = "MilestoneLoadViewHolder"

        const val BOX_WIDTH = 120f

        fun create(container: ViewGroup, listener: OnMilestoneItemListener): MilestoneLoadViewHolder {
            return LayoutInflater.from(container.context)
                .inflate(R.layout.item_milestone_indicator, container, false)
                .let { MilestoneLoadViewHolder(it, listener) }
        }
    }
}
