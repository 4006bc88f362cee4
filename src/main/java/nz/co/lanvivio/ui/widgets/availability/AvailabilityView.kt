/*
 * Builds a scrollable availability grid: a left canvas of row labels sits beside a horizontally
 * paged RecyclerView of columns, with a RecyclerView of column headers laid over it. The two
 * RecyclerViews scroll together. The touch listener records which one the user touched, and the
 * shared scroll listener replays that one's dx/dy on the other. update() copies the model into
 * itemList and rangeLabelList and submits the plain columns first. Once each adapter reports its
 * first list change, it resubmits the list wrapped in placeholder columns. Layout sizes and label
 * positions are computed the first time the canvas callback finds both lists filled, and the
 * labels are then drawn.
 */
package nz.co.lanvivio.ui.widgets.availability

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.ui.adapters.availability.AvailabilityColumnAdapter
import nz.co.lanvivio.ui.adapters.availability.AvailabilityHeaderAdapter
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityConfig
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityPlaceholderSide
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityColumn
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel
import nz.co.lanvivio.ui.utils.behavior.CallbackPagerSnapHelper
import nz.co.lanvivio.ui.utils.layoutManager.SegmentedLinearLayoutManager

class AvailabilityView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr),
    CanvasExposingView.CanvasExposingViewListener {

    companion object {
        // region logging
        private const val LOG_TAG = "AvailabilityView"
        // endregion

        // region Helper methods
        fun convertDpToPx(context: Context, dp: Int): Int {
            // The result is truncated, not rounded. For example, 1dp at density 1.5 gives 1.5,
            // which becomes 1px, and 4dp at density 2.75 gives 11px.
            return (dp * context.resources.displayMetrics.density).toInt()
        }

        fun convertSpToPx(context: Context, sp: Int): Int {
            // Uses the SP unit, so the user's font scale is applied as well as density. The result
            // is truncated, so 12sp at a scale of 2.5 gives 30px.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp.toFloat(),
                context.resources.displayMetrics
            ).toInt()
        }
        // endregion
    }

    // region local aliases
    private val linearLayout by lazy {
        // Holds canvasView and columnRecyclerView side by side, so the first column starts right
        // after the label column's width.
        LinearLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayout.HORIZONTAL
        }
    }
    /**
     * Holds the tag (2 for headers, 3 for columns) of the RecyclerView that last received a touch.
     * It stays null until the first touch.
     */
    internal var activeRecyclerViewTag: Int? = null
    /**
     * Wraps frameLayout so the whole grid scrolls vertically. Its listener pins the header row and
     * animated divider while the content is scrolled.
     */
    private val nestedScrollView by lazy {
        NestedScrollView(context).apply {
            this.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            this.overScrollMode = View.OVER_SCROLL_NEVER
            // A scrollY above 0 means the content has moved up. The header and divider are then
            // moved into anchoredHeaderContainer, which sits outside the scroll view, so they stay
            // at the top. At 0 they go back into frameLayout and scroll with the content. A view
            // can only be added after it is removed from its current parent, and the parent checks
            // stop the swap from repeating on every scroll event.
            this.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY > 0) {
                    // move views into anchoredHeaderContainer if not already there
                    if (headerRecyclerView.parent != anchoredHeaderContainer) {
                        frameLayout.removeView(headerRecyclerView)
                        anchoredHeaderContainer.addView(headerRecyclerView)
                    }
                    if (animatedDividerCanvasView.parent != anchoredHeaderContainer) {
                        frameLayout.removeView(animatedDividerCanvasView)
                        anchoredHeaderContainer.addView(animatedDividerCanvasView)
                    }
                } else {
                    // move views back into frameLayout if not already there
                    if (headerRecyclerView.parent != frameLayout) {
                        anchoredHeaderContainer.removeView(headerRecyclerView)
                        frameLayout.addView(headerRecyclerView)
                    }
                    if (animatedDividerCanvasView.parent != frameLayout) {
                        anchoredHeaderContainer.removeView(animatedDividerCanvasView)
                        frameLayout.addView(animatedDividerCanvasView)
                    }
                }
            })
        }
    }
    /**
     * This is the NestedScrollView's only direct child. It stacks linearLayout, then the header
     * row, then the divider, so the later two draw above the columns.
     */
    internal val frameLayout by lazy {
        FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        }
    }
    /**
     * Added to this view after nestedScrollView, so it draws over the scrolled content. It is
     * empty until a vertical scroll moves the header and divider into it.
     */
    internal val anchoredHeaderContainer by lazy {
        FrameLayout(context).apply {
            id = 1
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }
    }
    /**
     * The tag 2 is what the touch and scroll listeners compare against activeRecyclerViewTag. Its
     * left margin is replaced later so the headers line up with the columns.
     */
    internal val headerRecyclerView by lazy {
        RecyclerView(context).apply {
            id = 2
            tag = 2
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            overScrollMode = View.OVER_SCROLL_NEVER
            // Nested scrolling is turned off, so this horizontal list takes no part in the
            // NestedScrollView's vertical scrolling.
            isNestedScrollingEnabled = false
            addItemDecoration(headerDividerItemDecoration)
            addOnItemTouchListener(recyclerViewTouchListener)
            addOnScrollListener(recyclerViewScrollListener)

            // use a CallbackPagerSnapHelper
            headerSnapHelper.attachToRecyclerView(this)
        }
    }
    /**
     * Creating this view reads headerAdapter, which in turn creates headerRecyclerView and gives
     * it its adapter. This RecyclerView only gets an adapter when columnAdapter is first accessed,
     * which happens through a setter or through update().
     */
    internal val columnRecyclerView by lazy {
        RecyclerView(context).apply {
            id = 3
            tag = 3
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                // Reads singleItemHeightDp once, at creation during init. Later height changes
                // reach this margin only when calculateDimensionsMarginsAndDividers replaces the
                // layout params.
                bottomMargin = convertDpToPx(context, singleItemHeightDp)
            }
            overScrollMode = View.OVER_SCROLL_NEVER
            isNestedScrollingEnabled = false
            // top padding: account for adapter header view height
            setPadding(
                paddingLeft,
                headerAdapter.defaultItemHeight,
                paddingRight,
                paddingBottom
            )
            // The top padding equals the header row's height, so the first row starts below the
            // overlaid headers. Clipping to padding keeps rows from drawing underneath them.
            clipToPadding = true
            addItemDecoration(columnDividerItemDecoration)
            addOnItemTouchListener(recyclerViewTouchListener)
            addOnScrollListener(recyclerViewScrollListener)

            // use a CallbackPagerSnapHelper
            columnSnapHelper.attachToRecyclerView(this)

            // invoke callback whenever there's a snap
            columnSnapHelper.addCallback(object: CallbackPagerSnapHelper.SnapCallback {
                // Checks the totalVisibleColumns items that start at the snapped position for a
                // placeholder, and reports one edge per snap. For example, with itemList [P, A, B,
                // C, P] and 3 visible columns, a snap at 0 covers indices 0..2 and reports LEFT. A
                // snap at 2 covers 2..4 and reports RIGHT.
                override fun onSnap(position: Int, fromUser: Boolean) {
                    // check if any of the n elements are "Placeholder"
                    for (i in position..(position + totalVisibleColumns - 1)) {
                        if (itemList[i] is AvailabilityColumn.Placeholder) {
                            val edge = if (position == 0) {
                                AvailabilityEdge.LEFT
                            } else {
                                AvailabilityEdge.RIGHT
                            }
                            eventListener?.onAvailabilityEdgeReached(edge)
                            break
                        }
                    }
                }
            })

            // use another scroll listener to detect drag states and animations
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // Starting a drag fades the divider in over the short animation time. When
                        // itemList has two or fewer columns, nothing is animated.
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            LOG_D(LOG_TAG, "SCROLL_STATE_DRAGGING")
                            // bail if there's only 2 columns
                            if (itemList.size <= 2) {
                                return
                            }
                            // No animator exists yet on the first drag, so the fade starts at 0%.
                            // After that the last written percentage is used. For example, a drag
                            // that begins while a fade-out is at 40% runs from 40 back up to 100
                            // with no jump.
                            val from = if (animatedViewAnimator != null) animatedPercentage else 0
                            val to = 100
                            // The previous animator is cancelled and its listeners removed so it
                            // can no longer write animatedPercentage while the new one runs.
                            animatedViewAnimator?.apply {
                                cancel()
                                removeAllUpdateListeners()
                            }
                            animatedViewAnimator = null
                            animatedViewAnimator = ValueAnimator.ofInt(from, to).apply {
                                interpolator = FastOutSlowInInterpolator()
                                addUpdateListener { v ->
                                    animatedPercentage = v.animatedValue as Int
                                    animatedDividerCanvasView.alpha = animatedPercentage / 100.0f
                                }
                                duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                                start()
                            }
                        }
                        // Once the list starts settling toward a snap, the divider fades out over
                        // the longer animation time, starting from wherever the fade-in reached.
                        // The idle state is not handled, so the divider's alpha is whatever this
                        // animation ends at.
                        RecyclerView.SCROLL_STATE_SETTLING -> {
                            LOG_D(LOG_TAG, "SCROLL_STATE_SETTLING")
                            // bail if there's only 2 columns
                            if (itemList.size <= 2) {
                                return
                            }
                            val from = if (animatedViewAnimator != null) animatedPercentage else 0
                            val to = 0
                            animatedViewAnimator?.apply {
                                cancel()
                                removeAllUpdateListeners()
                            }
                            animatedViewAnimator = null
                            animatedViewAnimator = ValueAnimator.ofInt(from, to).apply {
                                interpolator = FastOutSlowInInterpolator()
                                addUpdateListener { v ->
                                    animatedPercentage = v.animatedValue as Int
                                    animatedDividerCanvasView.alpha = animatedPercentage / 100.0f
                                }
                                duration = resources.getInteger(android.R.integer.config_longAnimTime).toLong()
                                start()
                            }
                        }
                    }
                }
            })
        }
    }
    /**
     * Starts at 60dp wide. calculateDimensionsMarginsAndDividers replaces this width with the
     * widest label plus padding.
     */
    internal val canvasView by lazy {
        CanvasExposingView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                convertDpToPx(context, 60),
                LinearLayout.LayoutParams.MATCH_PARENT)
            setListener(this@AvailabilityView)
        }
    }
    /**
     * Runs from 0 to 100 and is written only by the animator update listeners. Each value is
     * divided by 100 to give the divider's alpha, so 40 becomes 0.4.
     */
    internal var animatedPercentage = 0
    internal var animatedViewAnimator: ValueAnimator? = null
    /**
     * A 1dp vertical line at the edge between the label column and the first column. It starts
     * fully transparent and its whole canvas is filled with canvasDividerPaint. Its bottom margin
     * matches columnRecyclerView's, so the line ends where the columns end.
     */
    internal val animatedDividerCanvasView by lazy {
        CanvasExposingView(context).apply {
            layoutParams = LayoutParams(
                convertDpToPx(context, 1),
                LayoutParams.MATCH_PARENT).apply {
                // 60dp is the size of the canvasView when it is displayed
                leftMargin = convertDpToPx(context, 60)
                bottomMargin = convertDpToPx(context, singleItemHeightDp)
            }
            alpha = 0f
            setListener(object : CanvasExposingView.CanvasExposingViewListener {
                override fun onCanvasBecameAvailable(canvas: Canvas) {
                    canvas.drawRect(
                        0f,
                        0f,
                        width.toFloat(),
                        height.toFloat(),
                        canvasDividerPaint
                    )
                }
            })
        }
    }
    private val blockerView by lazy {
        // Added last in init, so it sits above everything else. Because it is clickable, it
        // consumes touches while VISIBLE, and disableInteraction and enableInteraction switch that
        // on and off.
        View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            isClickable = true
            visibility = GONE
        }
    }
    // endregion

    // region Internal properties
    private var leftColumnRectF: RectF? = null
    /**
     * The header and column lists each get their own decoration instance, so one can be removed
     * from each RecyclerView independently. Each divider's intrinsic width is also counted when
     * column widths are calculated.
     */
    internal val headerDividerItemDecoration by lazy {
        DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL).apply {
            AppCompatResources.getDrawable(this@AvailabilityView.context, R.drawable.divider_availability)?.also {
                setDrawable(it)
            }
        }
    }
    internal val columnDividerItemDecoration by lazy {
        DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL).apply {
            AppCompatResources.getDrawable(this@AvailabilityView.context, R.drawable.divider_availability)?.also {
                setDrawable(it)
            }
        }
    }
    /**
     * On first access it attaches itself to headerRecyclerView.
     */
    internal val headerAdapter by lazy {
        AvailabilityHeaderAdapter().also {
            headerRecyclerView.adapter = it
        }
    }
    /**
     * On first access it attaches itself to columnRecyclerView, takes the vertical row divider,
     * and sends its events through internalEventListener.
     */
    internal val columnAdapter by lazy {
        AvailabilityColumnAdapter().also {
            columnRecyclerView.adapter = it
            // the column adapter uses its own separator
            it.setDivider(availabilityColumnAdapterDividerItemDecoration)
            it.setEventListener(internalEventListener)
        }
    }
    // region layout managers
    private val headerSegmentsLayoutManager by lazy {
        // simple linear layout manager
        SegmentedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).apply {
            setTotalVisibleSegments(3)
        }
    }
    /**
     * Both managers start at 3 segments, which matches the default totalVisibleColumns.
     * setTotalVisibleColumns changes both, and calculateDimensionsMarginsAndDividers gives both
     * the same fixed segment width.
     */
    private val columnSegmentsLayoutManager by lazy {
        // simple linear layout manager
        SegmentedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false).apply {
            setTotalVisibleSegments(3)
        }
    }
    // endregion
    // region snap helpers
    internal val headerSnapHelper by lazy {
        CallbackPagerSnapHelper()
    }
    internal val columnSnapHelper by lazy {
        CallbackPagerSnapHelper()
    }
    // endregion
    // region listeners
    internal val recyclerViewTouchListener by lazy {
        // Records which list was touched before it scrolls, so the scroll listener knows which one
        // is driving.
        object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                activeRecyclerViewTag = rv.tag as Int
                // returning false allows the parent ScrollView to still consume the event
                return false
            }
        }
    }
    /**
     * Shared by both RecyclerViews. Every other list gets the same scrollBy. It is removed from
     * that list before the call and added back after, so the follower's own onScrolled does not
     * echo the movement back. For example, a column drag of dx=30 with active tag 3 scrolls the
     * header by 30 with no callback.
     */
    internal val recyclerViewScrollListener: RecyclerView.OnScrollListener by lazy {
        object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // when active RecyclerView scrolls, sync others to same position
                val array = arrayOf(headerRecyclerView, columnRecyclerView)
                for (other in array) {
                    if (other.tag != activeRecyclerViewTag) {
                        // pause listening for scroll changes whilst we sync up
                        other.removeOnScrollListener(this)
                        other.scrollBy(dx, dy)
                        other.addOnScrollListener(this)
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        }
    }
    internal val internalEventListener by lazy {
        // Forwards adapter events to eventListener. Events that arrive while it is null are
        // dropped.
        object: AvailabilityEventListener {
            override fun onAvailableCellClicked(item: AvailabilityItemType.Available) {
                eventListener?.onAvailableCellClicked(item)
            }

            override fun onAvailabilityEdgeReached(edge: AvailabilityEdge) {
                eventListener?.onAvailabilityEdgeReached(edge)
            }
        }
    }
    // endregion
    private val sectionLabelRectFList by lazy { ArrayList<RectF>() }
    /**
     * Holds one text anchor per entry in sectionLabelRectFList. Both lists are cleared and
     * refilled together.
     */
    private val sectionLabelPointFList by lazy { ArrayList<PointF>() }
    private val sectionLabelPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The labels are right-aligned, so each anchor's x is where the text ends.
            color = ContextCompat.getColor(this@AvailabilityView.context, R.color.lightBlackDarkWhite)
            style = Paint.Style.FILL
            textSize = convertSpToPx(canvasView.context,12).toFloat()
            textAlign = Paint.Align.RIGHT
        }
    }
    internal val canvasDividerPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.lightGrayDarkGray)
            style = Paint.Style.FILL
        }
    }
    /**
     * Holds the row labels from the last update(). They are drawn in order, one per anchor point.
     */
    private val rangeLabelList by lazy { ArrayList<String>() }
    // normally we just have a list of content
    // when we have placeholders for left and right of availability columns
    // it becomes:
    //      list = [left, ...content, right]
    // this state is only known when .update() is called
    internal val itemList by lazy { ArrayList<AvailabilityColumn>() }
    /**
     * Separates rows inside each column. Its intrinsic height is added to every row's height so
     * the labels stay level with the rows.
     */
    internal val availabilityColumnAdapterDividerItemDecoration by lazy {
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
            AppCompatResources.getDrawable(this@AvailabilityView.context, R.drawable.divider_availability)?.also {
                setDrawable(it)
            }
        }
    }
    // endregion

    // region Public Properties
    internal var eventListener: AvailabilityEventListener? = null
    /**
     * Receives cell clicks and edge notifications from both the adapter and the snap callback.
     */
    fun setEventListener(eventListener: AvailabilityEventListener?) {
        this.eventListener = eventListener
    }
    /**
     * Like the other forwarding setters, this one creates columnAdapter (and attaches it) if that
     * has not already happened.
     */
    private var totalRecognisedContentType: Int = 2
    fun setTotalRecognisedContentType(totalRecognisedContentType: Int) {
        this.totalRecognisedContentType = totalRecognisedContentType
        columnAdapter.setTotalRecognisedContentType(totalRecognisedContentType)
    }
    // in dp
    internal var singleItemHeightDp = 48
    /**
     * Counted on both sides of each row when the row's height is computed.
     */
    private var itemMarginDp = 4
    private var unavailableItemMergeType = AvailabilityConfig.DEFAULT_UNAVAILABLE_ITEM_MERGE_TYPE
    fun setUnavailableItemMergeType(type: UnavailableItemMergeType) {
        unavailableItemMergeType = type
        columnAdapter.setUnavailableItemMergeType(type)
    }
    private var availableItemRenderType = AvailabilityConfig.DEFAULT_AVAILABLE_ITEM_RENDER_TYPE
    fun setAvailableItemRenderType(type: AvailableItemRenderType) {
        availableItemRenderType = type
        columnAdapter.setAvailableItemRenderType(type)
    }
    private var unavailableMessage = ""
    fun setUnavailableMessage(message: String) {
        unavailableMessage = message
        columnAdapter.setUnavailableMessage(message)
    }
    private var availableMessageTransformer: ((Int) -> String)? = null
    fun setAvailableMessageTransformer(availableMessageTransformer: ((Int) -> String)?) {
        this.availableMessageTransformer = availableMessageTransformer
        columnAdapter.setAvailableMessageTransformer(availableMessageTransformer)
    }
    internal var totalVisibleColumns = 3
    fun setTotalVisibleColumns(totalVisibleColumns: Int) {
        // Values below 1 are clamped, so 0 or -2 become 1. Both layout managers get the clamped
        // value.
        this.totalVisibleColumns = if (totalVisibleColumns < 1) 1 else totalVisibleColumns
        headerSegmentsLayoutManager.setTotalVisibleSegments(this.totalVisibleColumns)
        columnSegmentsLayoutManager.setTotalVisibleSegments(this.totalVisibleColumns)
    }
    /**
     * Only read in update(), so it must be set before update() to affect placeholders.
     */
    private var doesSupportColumnPlaceholderObjects = false
    private var placeholderSide: AvailabilityPlaceholderSide? = null
    // endregion

    // region Public Methods
    fun setSupportColumnPlaceholderObjects(doesSupportColumnPlaceholderObjects: Boolean) {
        // With this off, update() ignores the model's placeholder labels and no placeholder
        // columns are added.
        this.doesSupportColumnPlaceholderObjects = doesSupportColumnPlaceholderObjects
    }

    fun setSingleItemHeightInDp(singleItemHeightDp: Int) {
        // The new value reaches the column adapter at once. The bottom margins change only when
        // dimensions are calculated.
        this.singleItemHeightDp = singleItemHeightDp
        columnAdapter.setSingleItemHeightInDp(singleItemHeightDp)
    }

    fun setItemMarginInDp(itemMarginDp: Int) {
        this.itemMarginDp = itemMarginDp
        columnAdapter.setItemMarginInDp(itemMarginDp)
    }
    // endregion

    // region Update methods
    fun update(model: AvailabilityModel) {
        // Works out which sides get placeholders. When a label is null on a side, that side gets
        // no placeholder, and when both are null, placeholderSide is null.
        LOG_D(LOG_TAG, "update()")

        // determine if this model has left and/or right placeholders (if we care)
        placeholderSide = if (doesSupportColumnPlaceholderObjects) {
            if (model.leftPlaceholderLabel != null && model.rightPlaceholderLabel != null) {
                AvailabilityPlaceholderSide.BOTH
            } else if (model.leftPlaceholderLabel != null) {
                AvailabilityPlaceholderSide.LEFT
            } else if (model.rightPlaceholderLabel != null) {
                AvailabilityPlaceholderSide.RIGHT
            } else {
                null
            }
        } else {
            null
        }

        // Replaces the previous labels and columns. itemList starts without placeholders and gets
        // them only after the column adapter's first list change.
        rangeLabelList.clear()
        rangeLabelList.addAll(model.rangeLabelList)

        itemList.clear()
        itemList.addAll(model.columnList)

        // For BOTH, this gives [Placeholder(left), c1, c2, Placeholder(right)]. It is null when
        // there are no placeholders, and then nothing is resubmitted. canvasView is invalidated
        // next so the labels are repainted from rangeLabelList.
        val withPlaceholderColumnList = when (placeholderSide) {
            AvailabilityPlaceholderSide.LEFT -> listOf(
                AvailabilityColumn.Placeholder(model.leftPlaceholderLabel ?: ""),
                *model.columnList.toTypedArray()
            )
            AvailabilityPlaceholderSide.RIGHT -> listOf(
                *model.columnList.toTypedArray(),
                AvailabilityColumn.Placeholder(model.rightPlaceholderLabel ?: "")
            )
            AvailabilityPlaceholderSide.BOTH -> listOf(
                AvailabilityColumn.Placeholder(model.leftPlaceholderLabel ?: ""),
                *model.columnList.toTypedArray(),
                AvailabilityColumn.Placeholder(model.rightPlaceholderLabel ?: "")
            )
            else -> null
        }

        // redraw canvas view
        canvasView.invalidate()

        // KEEP IN MIND: because the list of items could be submitted multiple times, we will have logic within
        // onCurrentListChanged which could potentially be called a second time WITHOUT the items that we have provided (eg: model.columnList)
        //      - we deal with this by overwriting our 'itemList' model (which drives the View logic)
        // NOTE: it is expected that onCurrentListChanged will be called at least once (but potentially multiple times)
        // the first time onCurrentListChanged is called let's ensure our 'container lists' (ie: model.columnList) are provided
        // later occurrences of onCurrentListChanged should keep these changes in place
        headerRecyclerView.post {
            // The listener is set before the first submitList, so it catches that submission's
            // change. It then removes itself before resubmitting with placeholders, so the second
            // change does not trigger it again. Only each column's header string goes to this
            // adapter.
            headerAdapter.setContentListener(object : AvailabilityHeaderAdapter.ContentListener {
                override fun onCurrentListChanged(
                    previousList: List<String>,
                    currentList: List<String>
                ) {
                    LOG_D(
                        LOG_TAG,
                        "onCurrentListChanged | previousList: ${previousList.size} | currentList: ${currentList.size}"
                    )
                    // we no longer want to receive callbacks for future list changes
                    headerAdapter.setContentListener(null)
                    // encapsulate 'originalItemList' between 'placeholder' objects (where needed)
                    withPlaceholderColumnList?.also {
                        headerAdapter.submitList(it.map { column -> column.header })
                    }
                }
            })
            // immediately submit our original source of data
            headerAdapter.submitList(itemList.map { it.header })
        }
        columnRecyclerView.post {
            // Works the same way as the header flow, and also replaces itemList with the
            // placeholder list in a later post. The indices onSnap reads then match the adapter's
            // positions. toList() submits a copy, so later clearing of itemList does not change
            // the submitted list.
            columnAdapter.setContentListener(object : AvailabilityColumnAdapter.ContentListener {
                override fun onCurrentListChanged(
                    previousList: List<AvailabilityColumn>,
                    currentList: List<AvailabilityColumn>
                ) {
                    LOG_D(
                        LOG_TAG,
                        "onCurrentListChanged | previousList: ${previousList.size} | currentList: ${currentList.size}"
                    )
                    // we no longer want to receive callbacks for future list changes
                    columnAdapter.setContentListener(null)
                    // encapsulate 'originalItemList' between 'placeholder' objects (where needed)
                    withPlaceholderColumnList?.also {
                        columnAdapter.submitList(it)
                        columnRecyclerView.post {
                            itemList.clear()
                            itemList.addAll(it)
                        }
                    }
                }
            })
            // immediately submit our original source of data
            columnAdapter.submitList(itemList.toList())
        }
    }
    // endregion

    init {
        // Runs after all property initialisers, so the lazy views can safely be built here.
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        // view's structure
        linearLayout.apply {
            // The order sets drawing order. Inside frameLayout, the headers and divider draw over
            // the columns. At the top level, anchoredHeaderContainer draws over the scroll view
            // and blockerView draws over everything.
            addView(canvasView)
            addView(columnRecyclerView)
        }
        frameLayout.apply {
            addView(linearLayout)
            addView(headerRecyclerView)
            addView(animatedDividerCanvasView)
        }
        nestedScrollView.apply {
            addView(frameLayout)
        }
        addView(nestedScrollView)
        addView(anchoredHeaderContainer)
        addView(blockerView)

        // assign layout managers to recycler views
        headerRecyclerView.layoutManager = headerSegmentsLayoutManager
        // This comes after the views are added. Reading the layout managers here only creates them
        // and assigns them.
        columnRecyclerView.layoutManager = columnSegmentsLayoutManager
    }

    /**
     * Does nothing unless both itemList and rangeLabelList are non-empty. In that case
     * leftColumnRectF stays null, so the next canvas callback tries again.
     */
    private fun calculateDimensionsMarginsAndDividers() {
        if (itemList.isNotEmpty() && rangeLabelList.isNotEmpty()) {

            val dividerHeightPx = availabilityColumnAdapterDividerItemDecoration.drawable?.intrinsicHeight ?: 0
            val itemMarginPx = convertDpToPx(context, itemMarginDp)
            // One row's height is its top margin, its content height, its bottom margin and the
            // row divider. For example, 4dp and 48dp at density 2 with a 2px divider give 8+96+8+2
            // = 114px.
            val itemHeightPx = itemMarginPx + convertDpToPx(context, singleItemHeightDp) + itemMarginPx + dividerHeightPx

            // clean up any previously calculated positions
            sectionLabelPointFList.clear()
            // leftColumnRectF is set just below. Once it is non-null, onCanvasBecameAvailable
            // skips this method, and nothing here clears it again.
            sectionLabelRectFList.clear()

            val headerVerticalPadding = headerAdapter.defaultItemHeight
            val canvasViewWidth = canvasView.width.toFloat()
            val canvasViewHeight = canvasView.height.toFloat()
            // marks the dimensions as calculated
            leftColumnRectF = RectF(0f, 0f, canvasViewWidth, canvasViewHeight)

            // determine width required by canvasView and headerRecyclerView
            val labelHorizontalPaddingPx = convertDpToPx(context, 12)
            // rangeLabelList is non-empty at this point, so maxByOrNull returns the widest label's
            // width in pixels.
            val labelContentWidth = rangeLabelList.map { sectionLabelPaint.measureText(it) }.maxByOrNull { it }!!.toInt()
            val canvasViewWidthPx = labelContentWidth + labelHorizontalPaddingPx

            // grab the width of a header divider
            var horizontalDividerWidth = headerDividerItemDecoration.drawable?.intrinsicWidth ?: 0
            // Allows one divider per visible column. For example, 2px dividers with 3 columns take
            // 6px.
            horizontalDividerWidth *= totalVisibleColumns
            val availableRecyclerViewWidth = (width - canvasViewWidthPx) - horizontalDividerWidth
            // calculate remaining pixels required by canvasView
            val canvasViewExtraWidth = availableRecyclerViewWidth % totalVisibleColumns
            // we manually assign the width to the canvasView
            val canvasViewWidth1 = canvasViewWidthPx + canvasViewExtraWidth
            // now calculate how wide each recyclerView 'column' should be, to squeeze nicely between the canvasView and the right hand border
            var columnWidthPx = abs(availableRecyclerViewWidth / totalVisibleColumns)
            // The pixels left after integer division go to the label column, so the columns fill
            // the row exactly. For example, width 1080 and label column 145 with 6px of dividers
            // leave 929, so columns are 309 and the remainder 2 makes the label column 147: 147 +
            // 3×309 + 6 = 1080. In single-column mode the column takes half the available width
            // and is centred. With width 1080, label column 145 and a 2px divider, the column is
            // 466 and the start margin is |1080 − 290 − 466| / 2 = 162.
            var columnsMarginStart: Int? = null
            if (totalVisibleColumns == 1) {
                columnWidthPx = abs(availableRecyclerViewWidth / 2)
                val remainingPx = width - canvasViewWidth1 * 2 - columnWidthPx
                columnsMarginStart = abs(remainingPx / 2)
            }

            // ANCHOR
            if (totalVisibleColumns == 1) {
                // ANCHOR THE VIEW
                headerRecyclerView.removeItemDecoration(headerDividerItemDecoration)
                // With a single anchored column, both dividers are removed so no separator is
                // drawn beside it.
                columnRecyclerView.removeItemDecoration(columnDividerItemDecoration)
            }

            // Both lists get the same segment width, so the headers stay above their columns while
            // scrolling in sync.
            headerSegmentsLayoutManager.setFixedSegmentSize(columnWidthPx)
            columnSegmentsLayoutManager.setFixedSegmentSize(columnWidthPx)

            // Replacing the layout params makes the views lay out again with the new sizes.
            canvasView.layoutParams = LinearLayout.LayoutParams(canvasViewWidth1, LayoutParams.MATCH_PARENT)
            headerRecyclerView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                // account for canvasView width and set corresponding leftMargin
                leftMargin = canvasViewWidth1
                if (columnsMarginStart != null) {
                    leftMargin += columnsMarginStart
                }
            }
            columnRecyclerView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                if (columnsMarginStart != null) {
                    // Only the centring offset is needed here, because linearLayout already places
                    // this list after canvasView.
                    leftMargin = columnsMarginStart
                }
                bottomMargin = convertDpToPx(context, singleItemHeightDp)
            }

            val animatedDividerWidthPx = convertDpToPx(context, 1)
            animatedDividerCanvasView.layoutParams = LayoutParams(
                animatedDividerWidthPx,
                LayoutParams.MATCH_PARENT
            ).apply {
                bottomMargin = convertDpToPx(context, singleItemHeightDp)
                // Moves the divider to the new edge between the label column and the columns.
                leftMargin = canvasViewWidth1
            }

            // find the first 'content' column
            val firstContentColumn = itemList.first { it is AvailabilityColumn.Content } as AvailabilityColumn.Content

            // evenly space the section headers along the left side of the canvasView
            for (i in 0..firstContentColumn.itemTypeList.size) {
                // The number of rows comes from the first Content column, and itemList must
                // contain one or first throws. The inclusive range adds one extra rect. For
                // example, 3 rows with a 114px row and a 100px header give tops at 100, 214, 328
                // and 442.
                sectionLabelRectFList.add(
                    RectF(
                        0f,
                        i * itemHeightPx + headerVerticalPadding.toFloat(),
                        canvasViewWidth1.toFloat(),
                        (i + 1) * itemHeightPx + headerVerticalPadding.toFloat()
                    )
                )
            }

            // derive point for drawing a right-aligned label within a rect
            val rightPadding = convertDpToPx(context, 6)
            // x sits 6dp in from the rect's right edge. Offsetting the baseline by half of
            // (descent + ascent) centres the text on rect.top. For example, an ascent of -28 and a
            // descent of 8 put the baseline 10px below the top.
            for (rect in sectionLabelRectFList) {
                val pointX = rect.right.toFloat() - rightPadding
                val pointY = rect.top.toFloat() - (sectionLabelPaint.descent() + sectionLabelPaint.ascent()) * 0.5f
                sectionLabelPointFList.add(PointF(pointX, pointY))
            }
        }
    }

    override fun onCanvasBecameAvailable(canvas: Canvas) {
        LOG_D(LOG_TAG, "onCanvasBecameAvailable()")

        // ensure we've calculate our dimensions & spacing
        if (leftColumnRectF == null) {
            // Calculates once, when the first callback arrives with data present. Later callbacks
            // reuse the stored anchor points.
            calculateDimensionsMarginsAndDividers()
        }

        // grab canvasView's canvas and paint into it
        // paint each availability section label vertically aligned to each row
        for ((i, sectionLabelPointF) in sectionLabelPointFList.withIndex()) {
            // There can be more anchors (rows + 1) than labels, so the loop stops at the last
            // available label.
            if (i < rangeLabelList.size)
                canvas.drawText(rangeLabelList[i], sectionLabelPointF.x, sectionLabelPointF.y, sectionLabelPaint)
        }
    }

    fun enableInteraction() {
        // Hides the overlay so touches reach the grid again.
        this.blockerView.visibility = View.GONE
    }

    fun disableInteraction() {
        // Shows the clickable overlay, which takes every touch before it reaches the grid.
        this.blockerView.visibility = View.VISIBLE
    }
}
