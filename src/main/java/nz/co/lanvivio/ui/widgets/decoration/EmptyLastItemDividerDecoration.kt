/*
 * Gives each list item a divider except the adapter's last one, in both spacing and drawing.
 * getItemOffsets leaves the last item no room, and onDraw skips it when drawing the dividers
 * itself. Both decide through isLast, which compares a view's adapter position with the state's
 * item count.
 */
package nz.co.lanvivio.ui.widgets.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

/**
 * A DividerItemDecoration that leaves out the divider after the last item.
 */
class EmptyLastItemDividerDecoration(context: Context, private val orientation: Int) :
        DividerItemDecoration(context, orientation) {

    /**
     * Reused for each child's decorated bounds, so drawing allocates nothing per frame.
     */
    private val bounds = Rect()

    private fun isLast(view: View, parent: RecyclerView, state: RecyclerView.State) =
            parent.getChildAdapterPosition(view) == state.itemCount - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent, state)) {
            outRect.setEmpty()
        } else {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = drawable ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent, state)) continue
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // In a horizontal list the divider sits at each item's right edge, and in a vertical
            // one at its bottom edge. It follows the child's translation, so it moves with
            // animated items.
            if (orientation == HORIZONTAL) {
                val right = bounds.right + child.translationX.roundToInt()
                divider.setBounds(right - divider.intrinsicWidth, bounds.top, right, bounds.bottom)
            } else {
                val bottom = bounds.bottom + child.translationY.roundToInt()
                divider.setBounds(bounds.left, bottom - divider.intrinsicHeight, bounds.right, bottom)
            }
            divider.draw(c)
        }
    }
}
