/*
 * Reserves room under each list item equal to the divider's intrinsic height, then draws the
 * divider into that room. The divider spans the list's width minus its padding and the pixel
 * insets worked out once at construction.
 */
package nz.co.lanvivio.ui.widgets.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

import nz.co.lanvivio.infrastructure.utils.PixelDpUtil

/**
 * Draws the divider under every item of a vertical list, inset from the left and right by the
 * given dp.
 */
class HorizontalDividerItemDecoration(
        private val divider: Drawable,
        leftInsetDp: Int,
        rightInsetDp: Int,
        context: Context
) : RecyclerView.ItemDecoration() {

    /**
     * The insets are converted to pixels once here, then truncated to whole pixels by toInt.
     */
    private val leftInset = PixelDpUtil.convertDpToPx(context, leftInsetDp.toFloat()).toInt()
    private val rightInset = PixelDpUtil.convertDpToPx(context, rightInsetDp.toFloat()).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, divider.intrinsicHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + leftInset
        val right = parent.width - parent.paddingRight - rightInset
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The divider starts just below the child's bottom margin and follows its vertical
            // translation, so it moves with animated items.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin +
                    child.translationY.roundToInt()
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
