/*
 * Draws like a plain view, then hands the canvas it drew on to an optional listener on every draw
 * pass, so outside code can paint on it. With no listener set, it behaves as a plain view.
 */
package nz.co.lanvivio.ui.widgets.availability

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class CanvasExposingView : View {

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private var canvasExposingViewListener: CanvasExposingViewListener? = null

    fun setListener(canvasExposingViewListener: CanvasExposingViewListener?) {
        this.canvasExposingViewListener = canvasExposingViewListener
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // no op
    }

    /**
     * The listener runs after super.draw, so whatever it paints lands on top of the view's own
     * drawing.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        canvasExposingViewListener?.onCanvasBecameAvailable(canvas)
    }

    interface CanvasExposingViewListener {
        fun onCanvasBecameAvailable(canvas: Canvas)
    }
}
