package nz.co.lanvivio.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A row whose front view (the last child) can be swiped left to reveal the view behind it (the
 * first child), which is kept at the right edge. A swipe past half of the hidden view's width, or
 * a fling to the left, leaves the row open.
 */
class SwipeRevealLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface SwipeRevealLayoutListener {
        fun onLayoutOpened(layout: SwipeRevealLayout)
        fun onLayoutClosed(layout: SwipeRevealLayout)
        /**
         * offset runs from 0 (closed) to 1 (fully open).
         */
        fun onLayoutStartScroll(layout: SwipeRevealLayout, offset: Float)
    }

    private var listener: SwipeRevealLayoutListener? = null
    private var isOpen = false

    private val secondaryView: View get() = getChildAt(0)
    private val mainView: View get() = getChildAt(childCount - 1)

    private val dragHelper: ViewDragHelper by lazy { ViewDragHelper.create(this, DragCallback()) }

    fun setListener(listener: SwipeRevealLayoutListener?) {
        this.listener = listener
    }

    fun close(animate: Boolean) {
        if (animate) {
            dragHelper.smoothSlideViewTo(mainView, 0, mainView.top)
            invalidate()
        } else {
            dragHelper.abort()
            mainView.offsetLeftAndRight(-mainView.left)
            if (isOpen) {
                isOpen = false
                listener?.onLayoutClosed(this)
            }
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int) = child == mainView

        override fun getViewHorizontalDragRange(child: View) = secondaryView.width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
                left.coerceIn(-secondaryView.width, 0)

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            if (secondaryView.width > 0) {
                listener?.onLayoutStartScroll(this@SwipeRevealLayout, -left.toFloat() / secondaryView.width)
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val open = xvel < 0 || (xvel == 0f && -releasedChild.left > secondaryView.width / 2)
            dragHelper.settleCapturedViewAt(if (open) -secondaryView.width else 0, releasedChild.top)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            when (state) {
                // Keeps the list from scrolling vertically while a row is dragged sideways.
                ViewDragHelper.STATE_DRAGGING -> parent?.requestDisallowInterceptTouchEvent(true)
                ViewDragHelper.STATE_IDLE -> {
                    val open = mainView.left != 0
                    if (open != isOpen) {
                        isOpen = open
                        if (open) listener?.onLayoutOpened(this@SwipeRevealLayout)
                        else listener?.onLayoutClosed(this@SwipeRevealLayout)
                    }
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The hidden view sits at the right edge whatever its gravity, and an open row stays open
        // across layouts.
        val secondary = secondaryView
        secondary.layout(width - paddingRight - secondary.measuredWidth, secondary.top, width - paddingRight, secondary.bottom)
        if (isOpen) {
            mainView.offsetLeftAndRight(-secondaryView.width)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }
}
