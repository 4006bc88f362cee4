/*
 * Shows a list of available and unavailable slots in a RecyclerView, either one row per item or
 * with each run of consecutive unavailable items collapsed into a single taller row. setItems
 * checks the input and then fills two lists: the items as given, and a merged list of wrapped
 * items. unavailableItemMergeType chooses which list getItemCount, getItemViewType and
 * onBindViewHolder read from. Row heights and margins are set in dp fields and converted to pixels
 * at bind time, using the display density of a context resolved through kodein. Clicks on
 * available rows are passed to the supplied listener, and edge events from the view holders are
 * dropped.
 */
package nz.co.lanvivio.ui.adapters.availability

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityConfig
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.viewholders.AvailableViewHolder
import nz.co.lanvivio.ui.adapters.availability.viewholders.UnavailableViewHolder

class AvailabilityAdapter(
    private val eventListener: AvailabilityEventListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Resolved on the first dp conversion, not at construction; the !! throws if the factory holds
     * no context at that point.
     */
    private val context: Context by lazy {
        kodein.instance<ContextFactory>().context!!
    }

    /**
     * Items exactly as passed to setItems, in order; read when the merge type is SINGLE.
     */
    private val originalItemTypeList: ArrayList<AvailabilityItemType> by lazy {
        ArrayList<AvailabilityItemType>()
    }
    /**
     * Same order as the original list, but each run of consecutive Unavailable items is one
     * WrappedUnavailable; read when the merge type is MERGE_CONSECUTIVE.
     */
    private val mergedItemTypeList: ArrayList<WrappedItemType> by lazy {
        ArrayList<WrappedItemType>()
    }
    /**
     * Given to every AvailableViewHolder in place of eventListener, so cell clicks are forwarded
     * but edge-reached events never leave the adapter.
     */
    private val internalEventListener: AvailabilityEventListener by lazy {
        object : AvailabilityEventListener {
            override fun onAvailableCellClicked(item: AvailabilityItemType.Available) {
                eventListener?.onAvailableCellClicked(item)
            }

            override fun onAvailabilityEdgeReached(edge: AvailabilityEdge) { /* no-op */
            }
        }
    }


    var availableItemRenderType: AvailableItemRenderType = AvailabilityConfig.DEFAULT_AVAILABLE_ITEM_RENDER_TYPE
    var unavailableItemMergeType: UnavailableItemMergeType = AvailabilityConfig.DEFAULT_UNAVAILABLE_ITEM_MERGE_TYPE
    /**
     * Passed through to available holders on every bind, including when it is null.
     */
    var availableMessageTransformer: ((segmentCount: Int) -> String)? = null
    private var unavailableMessage: String = ""
    /**
     * Copies the value to all four side margins. Those margins start at 0 and only change when
     * this property is assigned, so the initial 4 alone does not reach them.
     */
    var itemMarginDp: Int = 4
        set(value) {
            field = value
            itemTopMarginDp = value
            itemBottomMarginDp = value
            itemLeftMarginDp = value
            itemRightMarginDp = value
        }
    private var itemTopMarginDp: Int = 0
    private var itemBottomMarginDp: Int = 0
    private var itemLeftMarginDp: Int = 0
    private var itemRightMarginDp: Int = 0
    /**
     * Recomputed on each read from singleItemHeightDp, e.g. 48dp at density 2.0 gives 96px.
     */
    private val singleItemHeight: Int
        get() = convertDpToPx(this.singleItemHeightDp)
    /**
     * Builds a new full-width params object on each read, with height singleItemHeight. Merged
     * unavailable rows also receive this object and get their larger height as a separate bind
     * argument.
     */
    private val marginLayoutParams: ViewGroup.MarginLayoutParams
        get() = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, singleItemHeight))
            .apply {
                topMargin = convertDpToPx(itemTopMarginDp)
                bottomMargin = convertDpToPx(itemBottomMarginDp)
                leftMargin = convertDpToPx(itemLeftMarginDp)
                rightMargin = convertDpToPx(itemRightMarginDp)
            }
    var singleItemHeightDp: Int = 48
    /**
     * Upper limit on cellList size for each Available item, enforced in setItems and also passed
     * to the available holders.
     */
    var totalRecognisedContentType: Int = 2
    /**
     * Only the drawable's intrinsic height is read, to size merged rows; a null decoration or
     * drawable counts as 0px.
     */
    private var dividerItemDecoration: DividerItemDecoration? = null

    /**
     * position indexes whichever list the current merge type selects, so it must match the list
     * getItemCount reports.
     */
    override fun getItemViewType(position: Int): Int = when (unavailableItemMergeType) {
        UnavailableItemMergeType.SINGLE -> when (originalItemTypeList[position]) {
            is AvailabilityItemType.Available -> VIEW_TYPE_AVAILABLE
            is AvailabilityItemType.Unavailable -> VIEW_TYPE_UNAVAILABLE
        }
        UnavailableItemMergeType.MERGE_CONSECUTIVE -> when (mergedItemTypeList[position].original) {
            is AvailabilityItemType.Available -> VIEW_TYPE_AVAILABLE
            is AvailabilityItemType.Unavailable -> VIEW_TYPE_UNAVAILABLE
        }
    }

    override fun getItemCount(): Int = when (unavailableItemMergeType) {
        UnavailableItemMergeType.SINGLE -> originalItemTypeList.size
        UnavailableItemMergeType.MERGE_CONSECUTIVE -> mergedItemTypeList.size
    }

    /**
     * Recomputes the view type from the item rather than reading it from the holder. The casts
     * below rely on onCreateViewHolder having built the holder class for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val bindingInfo = when (unavailableItemMergeType) {
            UnavailableItemMergeType.SINGLE ->
                Pair(originalItemTypeList[position],
                        when (originalItemTypeList[position]) {
                            is AvailabilityItemType.Available -> VIEW_TYPE_AVAILABLE
                            is AvailabilityItemType.Unavailable -> VIEW_TYPE_UNAVAILABLE
                        })
            UnavailableItemMergeType.MERGE_CONSECUTIVE ->
                Pair(mergedItemTypeList[position],
                        when (mergedItemTypeList[position].original) {
                            is AvailabilityItemType.Available -> VIEW_TYPE_AVAILABLE
                            is AvailabilityItemType.Unavailable -> VIEW_TYPE_UNAVAILABLE
                        })
        }

        val item = bindingInfo.first
        val viewType = bindingInfo.second


        when (viewType) {
            VIEW_TYPE_AVAILABLE -> {
                when (unavailableItemMergeType) {
                    UnavailableItemMergeType.SINGLE ->
                        (holder as AvailableViewHolder).bind(item as AvailabilityItemType.Available,
                                singleItemHeight, totalRecognisedContentType, availableItemRenderType,
                                availableMessageTransformer, marginLayoutParams)
                    UnavailableItemMergeType.MERGE_CONSECUTIVE ->
                        (holder as AvailableViewHolder).bind(
                                (item as WrappedItemType.WrappedAvailable).original,
                                singleItemHeight, totalRecognisedContentType, availableItemRenderType,
                                availableMessageTransformer, marginLayoutParams)
                }
            }
            VIEW_TYPE_UNAVAILABLE -> {
                when (unavailableItemMergeType) {
                    UnavailableItemMergeType.SINGLE ->
                        (holder as UnavailableViewHolder).bind(item as AvailabilityItemType.Unavailable,
                                unavailableMessage, singleItemHeight, marginLayoutParams)
                    // Example: 96px rows, 3 merged items, 4dp top and bottom margins at density 2
                    // (8px each) and a 2px divider give 3*96 + 2*(8+8+2) = 324px. If
                    // singleItemHeight is 0 or negative, the row keeps that height unchanged.
                    UnavailableItemMergeType.MERGE_CONSECUTIVE -> {
                        val wrappedUnavailable = (item as WrappedItemType.WrappedUnavailable)
                        val totalItemsMerged = wrappedUnavailable.totalItemsMerged
                        // A merged cell spans the merged items plus the margins and dividers between them
                        val computedHeight = when {
                            (singleItemHeight > 0) ->
                                (singleItemHeight * totalItemsMerged) +
                                        ((totalItemsMerged - 1) * (convertDpToPx(itemTopMarginDp) +
                                                convertDpToPx(itemBottomMarginDp) +
                                                (dividerItemDecoration?.drawable?.intrinsicHeight ?: 0)))
                            else -> singleItemHeight
                        }
                        (holder as UnavailableViewHolder).bind(wrappedUnavailable.original,
                                unavailableMessage, computedHeight, marginLayoutParams)
                    }
                }
            }
        }
    }

    /**
     * The check runs before anything is cleared, so a rejected list throws and leaves the current
     * rows untouched.
     */
    fun setItems(itemList: List<AvailabilityItemType>) {
        //Throw exception if number of contentList items is too many...
        val contentListPartOfUnassignableListPartOfHeap = itemList.find {
            (it is AvailabilityItemType.Available &&
                    it.cellList.size > totalRecognisedContentType)
        }
        if (contentListPartOfUnassignableListPartOfHeap != null)
            throw IllegalArgumentException(
                    "AvailabilityAdapter is currently configured to only accept $totalRecognisedContentType items " +
                            "per ItemType.Available.itemContentList. Call AvailabilityAdapter.maxSegments " +
                            "to update this limit."
            )

        // Read before clearing, because itemCount is derived from the list sizes. The adapter then
        // reports every old row as removed and every new row as inserted.
        val oldItemCount = itemCount
        originalItemTypeList.clear()
        mergedItemTypeList.clear()
        notifyItemRangeRemoved(0, oldItemCount)


        itemList.forEach {
            originalItemTypeList.add(it)
        }

        // Collects the current run of Unavailable items; it is null whenever no run is open.
        var currentGroupOfConsecutiveUnavailables: ArrayList<AvailabilityItemType.Unavailable>? =
                null
        itemList.forEachIndexed { index, item ->
            if (item is AvailabilityItemType.Available) {
                mergedItemTypeList.add(WrappedItemType.WrappedAvailable(item))
            } else if (item is AvailabilityItemType.Unavailable) {
                if (currentGroupOfConsecutiveUnavailables == null) {
                    currentGroupOfConsecutiveUnavailables = ArrayList()
                }
                currentGroupOfConsecutiveUnavailables?.add(item)
            }
            // The index check comes first, so itemList[index + 1] is never read past the end.
            // Example: U, U, A, U becomes WrappedUnavailable(first U, 2), WrappedAvailable(A),
            // WrappedUnavailable(last U, 1).
            if (index == (itemList.size - 1) ||
                    (itemList[index + 1] is AvailabilityItemType.Available)) {
                // Reached an Available item or the end of the list: the current group of Unavailables ends here
                val currentGroup = currentGroupOfConsecutiveUnavailables
                // The group is null after an Available item, so nothing is added for that item
                // here.
                if (currentGroup != null
                        && !currentGroup.isEmpty()) {
                    mergedItemTypeList.add(
                            WrappedItemType.WrappedUnavailable(
                                    currentGroup.first(),
                                    currentGroup.size))
                }
                currentGroupOfConsecutiveUnavailables = null
            }
        }
        // The inserted count comes from the list the current merge type selects.
        notifyItemRangeInserted(0, itemCount)


    }

    /**
     * Only the two view types produced by getItemViewType are handled; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_AVAILABLE -> AvailableViewHolder.create(parent, eventListener = internalEventListener)
            VIEW_TYPE_UNAVAILABLE -> UnavailableViewHolder.create(parent)
            else -> throw IllegalStateException(
                    "DayColumnAdapter not capable of handling viewType: $viewType"
            )
        }

    }

    /**
     * Only stores the text; rows already on screen keep their old message until they are bound
     * again.
     */
    fun setUnavailableMessage(message: String) {
        unavailableMessage = message
    }

    /**
     * Only stores the decoration; it affects merged heights at the next bind and is not added to
     * any RecyclerView here.
     */
    fun setDivider(dividerItemDecoration: DividerItemDecoration?) {
        this.dividerItemDecoration = dividerItemDecoration
    }

    /**
     * Truncates toward zero: 4dp at density 2.625 gives 10.5, which becomes 10px.
     */
    private fun convertDpToPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Pairs an original item with what merged mode needs. For an unavailable run, original is the
     * first item and totalItemsMerged is the run length, always at least 1.
     */
    private sealed class WrappedItemType {
        abstract val original: AvailabilityItemType

        class WrappedAvailable(override val original: AvailabilityItemType.Available)
            : WrappedItemType()

        class WrappedUnavailable(override val original: AvailabilityItemType.Unavailable,
                                 val totalItemsMerged: Int)
            : WrappedItemType()
    }

    companion object {
        /**
         * Values returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val VIEW_TYPE_AVAILABLE = 1
        private const val VIEW_TYPE_UNAVAILABLE = 2
    }
}
