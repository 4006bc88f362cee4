/*
 * Supplies column-header labels to a RecyclerView through ListAdapter. ListAdapter diffs each
 * submitted list off the main thread, then reports the committed change to the optional
 * ContentListener. The header height comes lazily from the context held in the graph's
 * ContextFactory. That context must therefore be set before the first view holder is created or
 * bound.
 */
package nz.co.lanvivio.ui.adapters.availability

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.availability.viewholders.AvailabilityHeaderViewHolder

/**
 * Column headers of the availability grid, one label per column.
 */
class AvailabilityHeaderAdapter : ListAdapter<String, AvailabilityHeaderViewHolder>(DiffCallback()) {

	/**
	 * The !! throws if no context has been set. Because the property is lazy, that check waits
	 * until the first use.
	 */
	private val context: Context by lazy { kodein.instance<ContextFactory>().context!! }

	private var contentListener: ContentListener? = null

	/**
	 * Header row height in pixels; the column list is padded by it.
	 */
	val defaultItemHeight: Int by lazy { AvailabilityHeaderViewHolder.getDefaultItemHeight(context) }

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailabilityHeaderViewHolder {
		return AvailabilityHeaderViewHolder.create(parent, defaultItemHeight)
	}

	override fun onBindViewHolder(holder: AvailabilityHeaderViewHolder, position: Int) {
		holder.bind(getItem(position), defaultItemHeight)
	}

	override fun onCurrentListChanged(previousList: MutableList<String>, currentList: MutableList<String>) {
		super.onCurrentListChanged(previousList, currentList)
		// This runs after the superclass has committed the list, so the adapter's current list
		// already equals currentList when the listener sees it.
		contentListener?.onCurrentListChanged(previousList, currentList)
	}

	fun setContentListener(contentListener: ContentListener?) {
		this.contentListener = contentListener
	}

	interface ContentListener {
		/**
		 * Called once a submitted list is committed, as in AvailabilityColumnAdapter.
		 */
		fun onCurrentListChanged(previousList: List<String>, currentList: List<String>)
	}

	private class DiffCallback : DiffUtil.ItemCallback<String>() {
		/**
		 * A label is its own identity, so equal strings count as the same item. Duplicate labels
		 * within one list cannot be told apart by the diff.
		 */
		override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem

		override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
	}
}
