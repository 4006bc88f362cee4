/*
 * Draws one availability row as rounded rectangles on a canvas, one per cell, each showing its
 * total as centred text. bind stores the item, clamps the segment count, picks a render type,
 * applies margins and click handling, and builds per-cell paints keyed by contentId. Geometry is
 * computed by calculateRectangles, either during bind when the view already has a width or lazily
 * in the canvas callback registered through setListener. bind, calculateRectangles and
 * onCanvasBecameAvailable share the contentId-keyed maps, and bind must run before any drawing
 * because data is lateinit.
 */
package nz.co.lanvivio.ui.adapters.availability.viewholders

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.widgets.availability.CanvasExposingView

/**
 * Row holder that renders its cells itself rather than inflating a child view per cell, and
 * reports clicks on rows with a positive total to eventListener.
 */
class AvailableViewHolder(
    view: View,
    private var itemHeight: Int,
    private var eventListener: AvailabilityEventListener
) : RecyclerView.ViewHolder(view),
    CanvasExposingView.CanvasExposingViewListener {

    private val container: FrameLayout by bindView(R.id.item)
    private val canvasView: CanvasExposingView by bindView(R.id.canvas_view)

    /**
     * Read by calculateRectangles and the draw callback, so either one throws if it runs before
     * the first bind.
     */
    private lateinit var data: AvailabilityItemType.Available
    /**
     * Used only for SINGLE_FULL labels; when null the raw total is drawn.
     */
    private var messageTransformer: ((total: Int) -> String)? = null

    /**
     * Because the text is centre-aligned, the x stored in idCenterPointMap is the horizontal
     * middle of the cell.
     */
    private val labelPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(itemView.context, R.color.white)
            style = Paint.Style.FILL
            textSize = convertSpToPx(canvasView.context, 16)
                .toFloat()
            textAlign = Paint.Align.CENTER
        }
    }
    private lateinit var backgroundPaint: Paint
    /**
     * A 2dp radius computed once at construction and shared by the background and every cell
     * rectangle.
     */
    private var backgroundCornerRadius = convertDpToPx(
        canvasView.context,
        2
    ).toFloat()
    /**
     * These maps are keyed by contentId, so cells sharing a contentId overwrite each other's
     * paint, rectangle and centre point.
     */
    private val idPaintMap: HashMap<String, Paint> by lazy {
        HashMap<String, Paint>()
    }
    private val idRectMap: HashMap<String, RectF> by lazy {
        HashMap<String, RectF>()
    }
    private val idCenterPointMap: HashMap<String, PointF> by lazy {
        HashMap<String, PointF>()
    }
    private lateinit var backgroundRectF: RectF
    /**
     * Minimum number of horizontal slots; the row width is split into max(cell count, maxSegments)
     * slots.
     */
    private var maxSegments = 1
    private var targetRenderType = AvailableItemRenderType.MULTIPLE

    fun bind(
        data: AvailabilityItemType.Available,
        itemHeight: Int,
        maxSegments: Int,
        renderType: AvailableItemRenderType,
        messageTransformer: ((total: Int) -> String)?,
        params: ViewGroup.MarginLayoutParams?
    ) {
        this.data = data
        this.itemHeight = itemHeight
        // Clamped so the slot count in calculateRectangles is at least 1 and its division never
        // divides by zero.
        this.maxSegments = if (maxSegments < 1) 1 else maxSegments
        this.messageTransformer = messageTransformer
        // SINGLE_FULL is honoured only for exactly one cell, because first() throws on an empty
        // list.
        this.targetRenderType = if (data.cellList.size != 1) {
            AvailableItemRenderType.MULTIPLE
        } else {
            renderType
        }

        // The cast throws ClassCastException if params is null and the container's current params
        // are not margin params.
        val marginLayoutParams = params ?: container.layoutParams as ViewGroup.MarginLayoutParams

        // Replaces the params to apply the new item height, copying only the four margins.
        container.let { container ->
            container.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                itemHeight
            )
                .apply {
                    leftMargin = marginLayoutParams.leftMargin
                    rightMargin = marginLayoutParams.rightMargin
                    topMargin = marginLayoutParams.topMargin
                    bottomMargin = marginLayoutParams.bottomMargin
                }
        }
        canvasView.let { canvasView ->
            canvasView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )

            // A zero total, including an empty cell list, leaves the row disabled with no click
            // listener.
            val total = data.cellList.map { it.total }.sum()
            if (total > 0) {
                container.isClickable = true
                container.isEnabled = true
                container.setOnClickListener {
                    eventListener.onAvailableCellClicked(data)
                }
            } else {
                container.isClickable = false
                container.isEnabled = false
                container.setOnClickListener(null)
            }

            // SINGLE_FULL fills the background with the lone cell's colour so it blends with the
            // cell; MULTIPLE uses a neutral fill.
            backgroundPaint = when (targetRenderType) {
                AvailableItemRenderType.MULTIPLE -> {
                    Paint(
                        Paint.ANTI_ALIAS_FLAG
                    ).apply {
                        color = ContextCompat.getColor(canvasView.context, R.color.lightWhiteDarkBlack)
                        style = Paint.Style.FILL
                    }
                }
                AvailableItemRenderType.SINGLE_FULL -> {
                    Paint(
                        Paint.ANTI_ALIAS_FLAG
                    ).apply {
                        color = ContextCompat.getColor(canvasView.context, data.cellList.first().backgroundColorResId)
                        style = Paint.Style.FILL
                    }
                }
            }
            // Cleared so paints from a previously bound item don't linger; with duplicate
            // contentIds the cell with the highest priority, put last by the ascending sort, keeps
            // its paint.
            idPaintMap.clear()
            data.cellList.sortedBy { it.priority }.forEach { cell ->
                idPaintMap[cell.contentId] = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = ContextCompat.getColor(canvasView.context, cell.backgroundColorResId)
                    style = Paint.Style.FILL
                }
            }
            // Before the first layout the width is 0, so geometry is left to the draw callback.
            if (canvasView.width > 0) {
                calculateRectangles()
            }
            canvasView.setListener(this)
            canvasView.invalidate()
        }
    }

    /**
     * Draw callback: refreshes geometry if needed, then paints the background, each cell, and its
     * label on top.
     */
    override fun onCanvasBecameAvailable(canvas: Canvas) {
        // backgroundRectF stays set after recycling, so it is recomputed here when it is missing or
        // no longer matches the view size.
        if (!this::backgroundRectF.isInitialized ||
            backgroundRectF.width() != canvasView.width.toFloat() ||
            backgroundRectF.height() != canvasView.height.toFloat()
        ) {
            calculateRectangles()
        }
        canvas.drawRoundRect(backgroundRectF, backgroundCornerRadius, backgroundCornerRadius, backgroundPaint)
        // forEach is inline, so return leaves onCanvasBecameAvailable entirely; a cell missing
        // from any map stops drawing of it and every later cell.
        data.cellList.forEach { cell ->
            if (!idRectMap.containsKey(cell.contentId)) {
                return
            }
            if (!idPaintMap.containsKey(cell.contentId)) {
                return
            }
            if (!idCenterPointMap.containsKey(cell.contentId)) {
                return
            }
            val cellRect = idRectMap[cell.contentId]!!
            canvas.drawRoundRect(cellRect, backgroundCornerRadius, backgroundCornerRadius, idPaintMap[cell.contentId]!!)
            when (targetRenderType) {
                AvailableItemRenderType.MULTIPLE -> canvas.drawText(
                    cell.total.toString(),
                    idCenterPointMap[cell.contentId]!!.x,
                    idCenterPointMap[cell.contentId]!!.y,
                    labelPaint
                )
                AvailableItemRenderType.SINGLE_FULL -> canvas.drawText(
                    messageTransformer?.invoke(cell.total) ?: cell.total.toString(),
                    idCenterPointMap[cell.contentId]!!.x,
                    idCenterPointMap[cell.contentId]!!.y,
                    labelPaint
                )
            }
        }
    }

    /**
     * Example at density 1 with a 300x48 view, 3 cells and maxSegments 5: 5 slots, 4 gaps, usable
     * width 292, segment width (292-16)/5 = 55, offset 55+4 = 59, so lefts are 59, 118, 177 and
     * each cell is 36 tall starting at y=6.
     */
    private fun calculateRectangles() {
        backgroundRectF = RectF(0f, 0f, canvasView.width.toFloat(), canvasView.height.toFloat())
        val actualSegments = Math.max(data.cellList.size, maxSegments)
        val segmentGap = actualSegments - 1
        val cellMargin = convertDpToPx(canvasView.context, 4)
        val cellLeftPadding = convertDpToPx(canvasView.context, 4)
        val cellTopPadding = convertDpToPx(canvasView.context, 6)
        val viewWidthWithoutMargins = canvasView.width - (2 * cellLeftPadding)
        // Integer division, so any remainder pixels are left unused on the right.
        val segmentWidth = (viewWidthWithoutMargins - (segmentGap * cellMargin)) / actualSegments
        var offset = 0f
        // Centre the cells horizontally when there are fewer cells than segments
        if (actualSegments != data.cellList.size) {
            // Half the width of the empty slots is added, ignoring their gaps, so the cells sit
            // roughly centred.
            offset = (Math.abs(actualSegments - data.cellList.size) * segmentWidth) * 0.5f
            offset += cellLeftPadding.toFloat()
        } else {
            offset = cellLeftPadding.toFloat()
        }
        val cellHeight = canvasView.height - (2 * cellTopPadding)
        idRectMap.clear()
        idCenterPointMap.clear()
        data.cellList.forEachIndexed { index, cell ->
            val left = (index * (segmentWidth + cellMargin)) + offset
            idRectMap[cell.contentId] = RectF(
                left,
                cellTopPadding.toFloat(),
                left + segmentWidth,
                cellTopPadding + cellHeight.toFloat()
            )
            // ascent is negative, so subtracting half of descent+ascent moves the baseline down
            // until the text's middle lines up with the cell's middle.
            idCenterPointMap[cell.contentId] = PointF(
                left + segmentWidth * 0.5f,
                cellTopPadding + cellHeight.toFloat() * 0.5f - (labelPaint.descent() + labelPaint.ascent()) * 0.5f
            )
        }
    }

    companion object {
        /**
         * Defaults the height to 48dp of the container's density; the view is inflated without
         * attaching because RecyclerView adds item views itself.
         */
        fun create(
            container: ViewGroup,
            itemHeight: Int = convertDpToPx(
                container.context,
                48
            ),
            eventListener: AvailabilityEventListener
        ): AvailableViewHolder {
            val view = LayoutInflater.from(container.context)
                .inflate(
                    R.layout.item_availability_interactive,
                    container,
                    false
                )
            return AvailableViewHolder(
                view,
                itemHeight,
                eventListener
            )
        }

        private fun convertDpToPx(context: Context, dp: Int): Int {
            // toInt truncates, so 4dp at density 2.625 gives 10.5 and then 10 px.
            return (dp * context.resources.displayMetrics.density).toInt()
        }

        private fun convertSpToPx(context: Context, sp: Int): Int {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp.toFloat(),
                context.resources.displayMetrics
            ).toInt()
        }
    }
}
