/*
 * Shows availability items as a vertical list inside a frame: a RecyclerView built in code fills
 * the width and wraps its height, and each setter passes its value on to one adapter. The adapter
 * is made on first use and attaches itself to the list then, so it relies on the list the
 * constructor builds. Clicks on available cells come back through an internal listener and reach
 * whichever outer listener is set at that moment.
 */
package nz.co.lanvivio.ui.widgets.availability

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.ui.adapters.availability.AvailabilityAdapter
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.utils.layoutManager.ScrollControllableLayoutManager

class AvailabilityColumnView : FrameLayout {

    internal lateinit var recyclerView: RecyclerView
    internal var eventListener: AvailabilityEventListener? = null
    private var dividerItemDecoration: DividerItemDecoration? = null


    /**
     * Built on first access by updateList or a setter, not in the constructor; the also block
     * attaches it to the list at that point, so the list has no adapter until one of those is
     * called.
     */
    private val availabilityAdapter: AvailabilityAdapter by lazy {
        AvailabilityAdapter(internalEventListener).also {
            recyclerView.adapter = it
        }
    }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Called from the three-argument constructor, which the others delegate to. Reading the layout
     * manager here creates it, with scrolling turned on.
     */
    fun init(context: Context, attrs: AttributeSet?) {
        recyclerView = RecyclerView(context).apply {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            overScrollMode = View.OVER_SCROLL_NEVER
        }

        addView(recyclerView)
        recyclerView.layoutManager = scrollControllableLayoutManager
    }

    fun updateList(itemList: List<AvailabilityItemType>) {
        availabilityAdapter.setItems(itemList)
    }

    fun setTotalRecognisedContentType(total: Int) {
        availabilityAdapter.totalRecognisedContentType = total
    }

    fun setSingleItemHeightInDp(heightDp: Int) {
        availabilityAdapter.singleItemHeightDp = heightDp
    }

    fun setItemMarginInDp(marginDp: Int) {
        availabilityAdapter.itemMarginDp = marginDp
    }

    fun setUnavailableItemMergeType(type: UnavailableItemMergeType) {
        availabilityAdapter.unavailableItemMergeType = type
    }

    fun setAvailableItemRenderType(type: AvailableItemRenderType) {
        availabilityAdapter.availableItemRenderType = type
    }

    fun setUnavailableMessage(message: String) {
        availabilityAdapter.setUnavailableMessage(message)
    }

    fun setAvailableMessageTransformer(transformer: ((Int) -> String)?) {
        availabilityAdapter.availableMessageTransformer = transformer
    }

    fun setDivider(decoration: DividerItemDecoration?) {
        setDividerItemDecoration(decoration)
    }

    fun setEventListener(eventListener: AvailabilityEventListener?) {
        this.eventListener = eventListener
    }

    /**
     * Both branches first drop every decoration on the list, including any added outside this
     * class, by removing index 0 until none remain, so at most this one divider stays attached.
     * The adapter gets the same divider, or null to clear it.
     */
    private fun setDividerItemDecoration(dividerItemDecoration: DividerItemDecoration?) {
        if (dividerItemDecoration != null) {
            while (recyclerView.itemDecorationCount != 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.invalidateItemDecorations()
            recyclerView.addItemDecoration(dividerItemDecoration)
            availabilityAdapter.setDivider(dividerItemDecoration)
        } else {
            while (recyclerView.itemDecorationCount != 0) {
                recyclerView.removeItemDecorationAt(0)
            }
            recyclerView.invalidateItemDecorations()
            availabilityAdapter.setDivider(null)
        }

        this.dividerItemDecoration = dividerItemDecoration
    }

    /**
     * Reads eventListener at each click, so setEventListener works whether called before or after
     * items are shown. Only clicks on available cells are passed on; edge events stop here.
     */
    private val internalEventListener by lazy {
        object : AvailabilityEventListener {
            override fun onAvailableCellClicked(item: AvailabilityItemType.Available) {
                eventListener?.onAvailableCellClicked(item)
            }

            override fun onAvailabilityEdgeReached(edge: AvailabilityEdge) {}
        }
    }

    /**
     * Created when init first reads it; vertical and not reversed.
     */
    private val scrollControllableLayoutManager by lazy {
        ScrollControllableLayoutManager(context, RecyclerView.VERTICAL, false).apply {
            setScrollEnabled(true)
        }
    }

}
