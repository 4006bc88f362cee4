package nz.co.lanvivio.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout that draws a soft shadow along its top edge, over its children, e.g. under a
 * toolbar. The shadow is shown until setShadowVisible hides it.
 */
class DrawShadowFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shadow = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x40000000, 0))
    private val shadowHeight = (4 * resources.displayMetrics.density).toInt()

    init {
        // The shadow is drawn in draw(), which a ViewGroup skips unless told otherwise.
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shadow.setBounds(0, 0, w, shadowHeight)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        shadow.draw(canvas)
    }

    fun setShadowVisible(shadowVisible: Boolean, animate: Boolean) {
        val alpha = if (shadowVisible) 255 else 0
        if (animate) {
            ValueAnimator.ofInt(shadow.alpha, alpha).apply {
                addUpdateListener {
                    shadow.alpha = it.animatedValue as Int
                    invalidate()
                }
                start()
            }
        } else {
            shadow.alpha = alpha
            invalidate()
        }
    }
}
