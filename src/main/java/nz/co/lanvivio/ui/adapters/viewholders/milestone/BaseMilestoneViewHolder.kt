/*
 * Abstract base for milestone grid cells: bind takes a model that may be null, and setBoxSize lets
 * the caller set each square cell's side.
 */
package nz.co.lanvivio.ui.adapters.viewholders.milestone

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnMilestoneItemListener

abstract class BaseMilestoneViewHolder(
    view: View,
    private val listener: OnMilestoneItemListener
) : RecyclerView.ViewHolder(view) {

    abstract fun bind(item: MilestoneViewModel?)

    abstract fun setBoxSize(boxSize: Int)
}
