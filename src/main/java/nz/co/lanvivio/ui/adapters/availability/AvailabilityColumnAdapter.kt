/*
 * Feeds a list of AvailabilityColumn items into view holders, one per column, and diffs updates by
 * header and item list. Setters keep display settings, texts and the divider in plain fields,
 * which go to each holder's bind call, so they apply only when a holder is next bound. Every
 * holder shares one internal listener that passes cell clicks on to the registered event listener.
 * List changes are forwarded to the content listener after the base handling.
 */
package nz.co.lanvivio.ui.adapters.availability

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ListAdapter
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityConfig
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityColumn
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.viewholders.AvailabilityColumnViewHolder

class AvailabilityColumnAdapter : ListAdapter<AvailabilityColumn, AvailabilityColumnViewHolder>(DiffCallback()) {

	/**
	 * Resolved through kodein on first read; the non-null assertion throws if ContextFactory has
	 * no context at that moment.
	 */
	private val context: Context by lazy { kodein.instance<ContextFactory>().context!! }

	/**
	 * Told about every list swap the ListAdapter reports; while null, nobody is notified.
	 */
	private var contentListener: ContentListener? = null
	private var eventListener: AvailabilityEventListener? = null

	/**
	 * Created once and shared by all view holders; it reads eventListener at click time, so a
	 * listener set or cleared after holders exist still takes effect.
	 */
	private val internalEventListener: AvailabilityEventListener by lazy {
		object : AvailabilityEventListener {
			override fun onAvailableCellClicked(item: AvailabilityItemType.Available) {
				eventListener?.onAvailableCellClicked(item)
			}

			/**
			 * Edge events raised by holders stop here and never reach eventListener.
			 */
			override fun onAvailabilityEdgeReached(edge: AvailabilityEdge) {
				// No-op
			}
		}
	}

	//region View data

	private var totalRecognisedContentType = 2
	/**
	 * Passed unchanged to every bind along with totalRecognisedContentType; neither value is
	 * range-checked here.
	 */
	private var singleItemHeightDp = 48

	//endregion

	//region Config

	private var itemMarginDp = 4
	/**
	 * Both start from AvailabilityConfig, so unless a setter is called, unavailable items use
	 * SINGLE and available items use MULTIPLE.
	 */
	private var unavailableItemMergeType: UnavailableItemMergeType =
			AvailabilityConfig.DEFAULT_UNAVAILABLE_ITEM_MERGE_TYPE
	private var availableItemRenderType: AvailableItemRenderType =
			AvailabilityConfig.DEFAULT_AVAILABLE_ITEM_RENDER_TYPE

	//endregion

	//region Customisation

	private var unavailableMessage: String = ""
	private var availableMessageTransformer: ((Int) -> String)? = null
	private var dividerItemDecoration: DividerItemDecoration? = null

	//endregion

	//region Lifecycle hooks

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailabilityColumnViewHolder {
		// viewType is ignored, so Content and Placeholder columns share one holder type.
		return AvailabilityColumnViewHolder.create(parent, internalEventListener)
	}

	override fun onBindViewHolder(holder: AvailabilityColumnViewHolder, position: Int) {
		// Field values are read at bind time, so a setter called after binding reaches a holder
		// only once that holder is rebound.
		holder.bind(
				getItem(position),
				totalRecognisedContentType,
				singleItemHeightDp,
				itemMarginDp,
				unavailableItemMergeType,
				availableItemRenderType,
				unavailableMessage,
				availableMessageTransformer,
				dividerItemDecoration
		)
	}

	override fun onCurrentListChanged(
			previousList: MutableList<AvailabilityColumn>,
			currentList: MutableList<AvailabilityColumn>
	) {
		// The base call runs before the content listener, which gets the same previous and current
		// lists.
		super.onCurrentListChanged(previousList, currentList)
		contentListener?.onCurrentListChanged(previousList, currentList)
	}

	//endregion

	//region Manual config

	fun setTotalRecognisedContentType(totalRecognisedContentType: Int) {
		// Like every setter below, this only stores the value and triggers no rebind, so call it
		// before submitList or request a rebind afterwards.
		this.totalRecognisedContentType = totalRecognisedContentType
	}

	fun setSingleItemHeightInDp(singleItemHeightDp: Int) {
		this.singleItemHeightDp = singleItemHeightDp
	}

	fun setItemMarginInDp(itemMarginDp: Int) {
		this.itemMarginDp = itemMarginDp
	}

	fun setUnavailableItemMergeType(type: UnavailableItemMergeType) {
		unavailableItemMergeType = type
	}

	fun setAvailableItemRenderType(type: AvailableItemRenderType) {
		availableItemRenderType = type
	}

	//endregion

	//region Customisation

	fun setUnavailableMessage(message: String) {
		this.unavailableMessage = message
	}

	fun setAvailableMessageTransformer(availableMessageTransformer: ((Int) -> String)?) {
		this.availableMessageTransformer = availableMessageTransformer
	}

	fun setDivider(dividerItemDecoration: DividerItemDecoration?) {
		this.dividerItemDecoration = dividerItemDecoration
	}

	//endregion

	//region Listener

	fun setEventListener(eventListener: AvailabilityEventListener?) {
		this.eventListener = eventListener
	}

	fun setContentListener(contentListener: ContentListener?) {
		this.contentListener = contentListener
	}

	interface ContentListener {
		/**
		 * Handles events raised by changes in the item list
		 *
		 * @param previousList Underlying list before the update
		 * @param currentList Underlying list after the update
		 * @see ListAdapter.onCurrentListChanged
		 */
		fun onCurrentListChanged(previousList: List<AvailabilityColumn>, currentList: List<AvailabilityColumn>)
	}

	//endregion

	//region Internal

	private class DiffCallback : DiffUtil.ItemCallback<AvailabilityColumn>() {
		/**
		 * A Content and a Placeholder with equal headers count as the same column here, and
		 * areContentsTheSame then decides whether it is rebound.
		 */
		override fun areItemsTheSame(oldItem: AvailabilityColumn, newItem: AvailabilityColumn): Boolean {
			// Comparing the headers only
			return oldItem.header == newItem.header
		}

		override fun areContentsTheSame(oldItem: AvailabilityColumn, newItem: AvailabilityColumn): Boolean {
			// Content columns compare their items; placeholders compare their headers
			var result = false

			// Mixed pairs fall through with result false: a header that turns from Placeholder
			// into Content keeps its slot but is rebound.
			if (oldItem is AvailabilityColumn.Content && newItem is AvailabilityColumn.Content) {
				// The items are compared one by one, so a column whose slots changed is rebound.
				if (oldItem.itemTypeList == newItem.itemTypeList) {
					result = true
				}
			} else if (oldItem is AvailabilityColumn.Placeholder && newItem is AvailabilityColumn.Placeholder) {
				// DiffUtil asks about contents only after areItemsTheSame matched the headers, so
				// in that flow this yields true.
				result = oldItem.header == newItem.header
			}

			return result
		}
	}

	//endregion
}
