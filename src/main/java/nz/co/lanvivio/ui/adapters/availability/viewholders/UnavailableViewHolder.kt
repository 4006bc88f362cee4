/*
 * Draws a placeholder row for an unavailable time slot: the holder inflates the item layout, then
 * paints a rounded rectangle and a centred message straight onto the item's CanvasExposingView.
 * bind stores the message and rebuilds the view's layout params with the given height and margins,
 * taken from params or from the view's own. It then registers the holder as the canvas listener
 * and invalidates the view. Geometry comes from calculateRectangles, run during bind if the view
 * already has a width, or else during drawing in onCanvasBecameAvailable when the rectangle is
 * missing or no longer matches the view's size. The three paints are built on first use and reused
 * across binds.
 */
package nz.co.lanvivio.ui.adapters.availability.viewholders

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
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
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.widgets.availability.CanvasExposingView

class UnavailableViewHolder(view: View, itemHeight: Int) : RecyclerView.ViewHolder(view), CanvasExposingView.CanvasExposingViewListener {
    companion object {
        /**
         * The default height is 48dp in whole pixels, so at density 2.75 that is 132px. Inflating
         * with attachToRoot false leaves attaching the view to the RecyclerView.
         */
        fun create(container: ViewGroup, itemHeight: Int = container.context.convertDpToPx(48)): UnavailableViewHolder {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_availability, container, false)
            return UnavailableViewHolder(view, itemHeight)
        }

        // Truncates to whole pixels
        private fun Context.convertDpToPx(dp: Int): Int {
            return (dp * resources.displayMetrics.density).toInt()
        }

        private fun Context.convertSpToPx(sp: Int): Int {
            // Sp values scale with the user's font size setting as well as screen density, so the
            // label follows the system text size while the dp sizes do not.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), resources.displayMetrics).toInt()
        }
    }

    private val canvasView: CanvasExposingView by bindView(R.id.item)
    private val labelPaint: Paint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ContextCompat.getColor(itemView.context, R.color.textPrimaryColor)
        paint.style = Paint.Style.FILL
        paint.textSize = canvasView.context.convertSpToPx(16).toFloat()
        paint.textAlign = Paint.Align.CENTER
        paint
    }
    private val backgroundPaint: Paint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#00ebebeb")
        paint.style = Paint.Style.FILL
        paint
    }
    private val outlinePaint: Paint by lazy {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor("#00bababa")
        paint.style = Paint.Style.STROKE
        // A stroke is centred on the shape's edge, so half of this 2dp line falls outside the
        // rectangle, which spans the whole view.
        paint.strokeWidth = canvasView.context.convertDpToPx(2).toFloat()
        paint
    }

    /**
     * Both of these fields are set together only in calculateRectangles, so checking that one is
     * initialised is enough before drawing.
     */
    private lateinit var backgroundRectF: RectF
    private lateinit var textCenterPoint: PointF
    private var backgroundCornerRadius: Float = 0F
    private var itemHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    private var message: String = ""

    init {
        // The init block runs after the property initialisers, and canvasView can be reached here
        // because the constructor already received the inflated itemView.
        backgroundCornerRadius = canvasView.context.convertDpToPx(2).toFloat()
        this.itemHeight = itemHeight
    }

    /**
     * @param data Data to be shown in this item
     * @param message Message to display in the void space, representing this time slot
     * @param itemHeight Height of the blank space
     * @param params Optionally pass in parameters that should replace the ones set in the XML
     */
    fun bind(data: AvailabilityItemType.Unavailable, message: String, itemHeight: Int, params: ViewGroup.MarginLayoutParams?) {
        this.itemHeight = itemHeight
        this.message = message

        // If params is null, the view's existing params must be MarginLayoutParams, or this cast
        // throws a ClassCastException.
        val margins: ViewGroup.MarginLayoutParams = (params ?: canvasView.layoutParams as ViewGroup.MarginLayoutParams)

        // Fresh params replace the old ones: the width matches the parent, the height comes from
        // the argument, and only the four margins are copied across.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
        layoutParams.leftMargin = margins.leftMargin
        layoutParams.rightMargin = margins.rightMargin
        layoutParams.topMargin = margins.topMargin
        layoutParams.bottomMargin = margins.bottomMargin

        canvasView.layoutParams = layoutParams

        // A width of 0 means the view has not been laid out yet, and computing now would give an
        // empty rectangle, so the work is left to the draw callback.
        if(canvasView.width > 0)
            calculateRectangles()

        // The listener is set before invalidate, so the redraw that invalidate requests reaches
        // this holder with the new message.
        canvasView.setListener(this)
        canvasView.invalidate()
    }

    override fun onCanvasBecameAvailable(canvas: Canvas) {
        // This covers a bind that ran before the view had been laid out, or a relayout to another
        // size since.
        if(!this::backgroundRectF.isInitialized || backgroundRectF.right != canvasView.width.toFloat() || backgroundRectF.bottom != canvasView.height.toFloat())
            calculateRectangles()

        canvas.drawRoundRect(backgroundRectF, backgroundCornerRadius, backgroundCornerRadius, backgroundPaint)
        // The outline is drawn after the fill so that it sits on top of the fill.
        canvas.drawRoundRect(backgroundRectF, backgroundCornerRadius, backgroundCornerRadius, outlinePaint)
        canvas.drawText(message, textCenterPoint.x, textCenterPoint.y, labelPaint)
    }

    private fun calculateRectangles() {
        val offsetLeft = 0F
        val offsetTop = 0F
        val offsetRight = canvasView.width.toFloat()
        val offsetBottom = canvasView.height.toFloat()

        backgroundRectF = RectF(offsetLeft, offsetTop, offsetRight, offsetBottom)

        // Left is always 0, so right times 0.5 is the horizontal centre. For a width of 1080 that
        // gives x = 540, where CENTER alignment puts the middle of the text.
        val textCenterX = backgroundRectF.left + backgroundRectF.right * 0.5F
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline until the glyphs sit centred. For a height of 132, ascent -15 and descent 4: 66
        // - (-11 × 0.5) = 71.5.
        val textCenterY = backgroundRectF.top + backgroundRectF.bottom * 0.5F - (labelPaint.descent() + labelPaint.ascent()) * 0.5F

        textCenterPoint = PointF(textCenterX, textCenterY)
    }
}
