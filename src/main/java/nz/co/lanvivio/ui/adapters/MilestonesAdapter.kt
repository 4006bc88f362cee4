/*
 * Shows milestones in a RecyclerView as achieved rows, locked rows and an optional trailing
 * loading row. A private sealed class tags each entry. getItemViewType maps the tag to one of
 * three view type constants, onCreateViewHolder builds the matching holder with the shared
 * listener, and onBindViewHolder passes the box size before binding. addItems replaces the whole
 * list, so a loading row added by createLoadingView is gone after the next addItems. The box size
 * is either given by the caller or computed once from 120dp using the injected context.
 */
package nz.co.lanvivio.ui.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.utils.PixelDpUtil
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.listeners.OnMilestoneItemListener
import nz.co.lanvivio.ui.adapters.viewholders.milestone.BaseMilestoneViewHolder
import nz.co.lanvivio.ui.adapters.viewholders.milestone.MilestoneLoadViewHolder
import nz.co.lanvivio.ui.adapters.viewholders.milestone.MilestoneLockedViewHolder
import nz.co.lanvivio.ui.adapters.viewholders.milestone.MilestoneViewHolder

class MilestonesAdapter(private val listener: OnMilestoneItemListener) : RecyclerView.Adapter<BaseMilestoneViewHolder>() {

    /**
     * Resolved on first access from the Kodein-injected factory; the !! throws if the factory
     * holds no context, and this is only reached when getBoxSize needs the fallback.
     */
    private val context: Context by lazy { kodein.instance<ContextFactory>().context!! }

    /**
     * Zero means unset; a nonzero value passed to setBoxSize is used directly and skips the dp
     * conversion.
     */
    private var boxSize: Int = 0

    // Falls back to a 120dp box when no size has been set
    private fun getBoxSize(): Int {
        if (boxSize == 0) {
            // The result is stored in boxSize, so later calls return it without converting again.
            boxSize = PixelDpUtil.convertDpToPx(context, 120.0F).toInt()
        }
        return boxSize
    }

    /**
     * Passing 0 brings back the 120dp fallback; the new size applies only to rows bound
     * afterwards, since nothing is rebound here.
     */
    fun setBoxSize(boxSize: Int) {
        this.boxSize = boxSize
    }

    private val items: ArrayList<AdapterItem> by lazy { ArrayList<AdapterItem>() }

    companion object {
        const val LOADING_ITEM = 1
        const val MILESTONE_ITEM = 2
        const val LOCKED_MILESTONE_ITEM = 3
    }

    /**
     * Must stay in step with onCreateViewHolder, which accepts exactly these three constants.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is AdapterItem.Loading -> LOADING_ITEM
        is AdapterItem.Milestone -> MILESTONE_ITEM
        is AdapterItem.LockedMilestone -> LOCKED_MILESTONE_ITEM
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BaseMilestoneViewHolder, position: Int) {
        // Every branch sets the size before calling bind; the loading row binds null because it
        // carries no model.
        when (items[position]) {
            is AdapterItem.Loading -> {
                holder.setBoxSize(getBoxSize())
                holder.bind(null)
            }
            is AdapterItem.Milestone -> {
                holder.setBoxSize(getBoxSize())
                holder.bind((items[position] as AdapterItem.Milestone).milestoneViewModel)
            }
            is AdapterItem.LockedMilestone -> {
                holder.setBoxSize(getBoxSize())
                holder.bind((items[position] as AdapterItem.LockedMilestone).milestoneViewModel)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseMilestoneViewHolder {
        return when (viewType) {
            LOADING_ITEM -> MilestoneLoadViewHolder.create(parent, listener)
            MILESTONE_ITEM -> MilestoneViewHolder.create(parent, listener)
            LOCKED_MILESTONE_ITEM -> MilestoneLockedViewHolder.create(parent, listener)
            else -> error("MilestonesAdapter not capable of handling viewType: $viewType")
        }
    }

    fun addItems(items: List<MilestoneViewModel>) {
        // Old rows, including any loading row, are removed and announced before the new ones are
        // inserted, so the reported changes match the list contents.
        if (this.items.size > 0) {
            val oldSize = this.items.size
            this.items.clear()
            notifyItemRangeRemoved(0, oldSize)
        }

        items.forEach {
            // isAchieved picks the row kind, e.g. [achieved, not achieved] becomes [Milestone,
            // LockedMilestone].
            if (it.isAchieved) {
                this.items.add(AdapterItem.Milestone(it))
            } else {
                this.items.add(AdapterItem.LockedMilestone(it))
            }
        }

        // The list now holds exactly items.size entries starting at 0, so this range covers every
        // new row.
        notifyItemRangeInserted(0, items.size)
    }

    fun createLoadingView() {
        // Appends after any existing entries.
        items.add(AdapterItem.Loading())
        // The new row is last, so its position is size - 1; e.g. after 5 milestones the loading
        // row sits at 5.
        notifyItemInserted(items.size - 1)
    }

    /**
     * Loading carries no model; the other two wrap the same view model type and differ only in the
     * holder they select.
     */
    private sealed class AdapterItem {
        class Loading : AdapterItem()
        class Milestone(val milestoneViewModel: MilestoneViewModel) : AdapterItem()
        class LockedMilestone(val milestoneViewModel: MilestoneViewModel) : AdapterItem()
    }
}
