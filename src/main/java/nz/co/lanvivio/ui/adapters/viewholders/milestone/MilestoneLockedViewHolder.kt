/*
 * Shows a locked milestone as a square cell that reports taps. bind stores the model and sizes the
 * cell inside a global layout callback, and the click listener set in init sends the stored model
 * to the listener. boxSize follows the same default-on-zero rule as the loading cell.
 */
package nz.co.lanvivio.ui.adapters.viewholders.milestone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.utils.PixelDpUtil
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.infrastructure.utils.extensions.addTemporaryOnGlobalLayoutListener
import nz.co.lanvivio.ui.adapters.listeners.OnMilestoneItemListener

class MilestoneLockedViewHolder(
    view: View,
    listener: OnMilestoneItemListener
) : BaseMilestoneViewHolder(view, listener) {

    private val viewItem by bindView<View>(R.id.item)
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

    private lateinit var item: MilestoneViewModel

    override fun setBoxSize(boxSize: Int) {
        this.boxSize = boxSize
    }

    override fun bind(item: MilestoneViewModel?) {
        // A null model throws here, so locked cells need a real MilestoneViewModel; the stored
        // reference is what a later tap reports.
        this.item = item!!
        viewItem.addTemporaryOnGlobalLayoutListener {
            viewItem.layoutParams.apply {
                width = boxSize
                height = boxSize
                LOG_D(TAG, "boxSize: $boxSize")
                viewItem.layoutParams = this
            }
        }
    }

    /**
     * Set once per holder; the lambda reads item at tap time, so it reports the latest bind, and a
     * tap before any bind fails because item is still uninitialised.
     */
    init {
        viewItem.setOnClickListener {
            listener.onMilestoneItemClicked(item)
        }
    }

    companion object {

        private const val TAG = "MilestoneLoadViewHolder"

        const val BOX_WIDTH = 120f

        fun create(container: ViewGroup, listener: OnMilestoneItemListener): MilestoneLockedViewHolder {
            return LayoutInflater.from(container.context)
                .inflate(R.layout.item_milestone_locked, container, false)
                .let { MilestoneLockedViewHolder(it, listener) }
        }
    }
}
