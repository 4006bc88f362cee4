/*
 * Draws a column header row by hand. The inflated layout holds a CanvasExposingView, and this
 * holder registers as its listener so that it receives a Canvas through onCanvasBecameAvailable.
 * bind stores the label and height, sets the view's layout height and invalidates it. Drawing
 * fills the background, centres the label and draws an outline along the bottom edge. The
 * background rectangle and text point are shared state computed by calculateRectangles, either in
 * bind when the view already has a width or later at draw time.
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
import nz.co.lanvivio.ui.widgets.availability.CanvasExposingView

class AvailabilityHeaderViewHolder(item: View, itemHeight: Int): RecyclerView.ViewHolder(item), CanvasExposingView.CanvasExposingViewListener {

    companion object {

        /**
         * The default height is 32 dp in pixels, for example 64 px at density 2.0.
         */
        fun getDefaultItemHeight(context: Context) = convertDpToPx(context, 32)

        fun create(container: ViewGroup, itemHeight: Int = convertDpToPx(container.context, 32)): AvailabilityHeaderViewHolder {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_availability, container, false)

            return AvailabilityHeaderViewHolder(view, itemHeight)
        }

        /**
         * Multiplies by density and truncates, so 32 dp at density 1.33 gives 42 px rather than
         * 42.56.
         */
        private fun convertDpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density).toInt()

        /**
         * Unlike the dp conversion, sp uses the display metrics' scaled density, so the label
         * follows the user's font size setting.
         */
        private fun convertSpToPx(context: Context, sp: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).toInt()
    }

    private val canvasView: CanvasExposingView by bindView(R.id.item)
    /**
     * The paints are built on first use, which is the first draw or calculateRectangles call, by
     * which time the view and its context exist.
     */
    private val labelPaint: Paint by lazy {
        with(Paint(Paint.ANTI_ALIAS_FLAG)) {
            color = ContextCompat.getColor(itemView.context, R.color.lightBlackDarkWhite)
            style = Paint.Style.FILL
            textSize = convertSpToPx(canvasView.context, 12).toFloat()
            textAlign = Paint.Align.CENTER

            this
        }
    }
    private val backgroundPaint: Paint by lazy {
        with(Paint(Paint.ANTI_ALIAS_FLAG)) {
            color = ContextCompat.getColor(itemView.context, R.color.lightTransDarkBlack)
            style = Paint.Style.FILL

            this
        }
    }
    private val outlinePaint: Paint by lazy {
        with(Paint(Paint.ANTI_ALIAS_FLAG)) {
            color = ContextCompat.getColor(itemView.context, R.color.lightGrayDisabledDarkGrayDisabled)
            style = Paint.Style.STROKE
            strokeWidth = convertDpToPx(canvasView.context, 2).toFloat()

            this
        }
    }

    private var header: String = ""
        private set
    private var itemHeight: Int = -2
        private set
    private lateinit var backgroundRectF: RectF
    private lateinit var textCenterPoint: PointF

    init {
        this.itemHeight = itemHeight
    }

    override fun onCanvasBecameAvailable(canvas: Canvas) {
        // If bind ran before layout gave the view a width, or the view has since been laid out at a
        // different size, the geometry is computed here on draw.
        if (!::backgroundRectF.isInitialized ||
            backgroundRectF.right != canvasView.width.toFloat() ||
            backgroundRectF.bottom != canvasView.height.toFloat()) {
            calculateRectangles()
        }

        canvas.drawRect(backgroundRectF, backgroundPaint)
        canvas.drawText(header, textCenterPoint.x, textCenterPoint.y, labelPaint)

        canvas.drawLine(0f, backgroundRectF.bottom, backgroundRectF.right, backgroundRectF.bottom, outlinePaint)
    }

    /**
     * The height default repeats the 32 dp used by create. Setting layoutParams requests a new
     * layout. When the view is already wider than zero, the geometry is computed at once from its
     * current, possibly outdated, size, and the size check on draw corrects it later. Otherwise
     * onCanvasBecameAvailable computes it after layout. invalidate then forces a redraw with the
     * new header.
     */
    fun bind(header: String, itemHeight: Int = convertDpToPx(canvasView.context, 32)) {
        this.itemHeight = itemHeight
        this.header = header

        with(canvasView) {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)

            if (width > 0) {
                calculateRectangles()
            }

            setListener(this@AvailabilityHeaderViewHolder)

            invalidate()
        }
    }

    // Centres the label horizontally and vertically, adjusting the baseline by the font metrics.
    private fun calculateRectangles() {
        backgroundRectF = RectF(0f, 0f, canvasView.width.toFloat(), canvasView.height.toFloat())

        // Worked example: for a 64 px tall view with ascent -11 and descent 3, y = 0 + 32 - 0.5 ×
        // (3 - 11) = 36, which places the baseline so the glyphs sit centred. x can use right
        // alone because left is always 0.
        textCenterPoint = PointF(backgroundRectF.left + 0.5f * backgroundRectF.right, backgroundRectF.top + 0.5f * backgroundRectF.bottom - 0.5f * (labelPaint.descent() + labelPaint.ascent()))
    }
}
