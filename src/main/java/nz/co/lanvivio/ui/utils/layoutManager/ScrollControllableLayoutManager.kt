/*
 * Lets a linear list's scrolling be frozen at runtime. setScrollEnabled sets one flag, and both
 * scroll checks require that flag before deferring to the built-in orientation check.
 */
package nz.co.lanvivio.ui.utils.layoutManager

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Linear layout manager whose scrolling can be switched off in both directions.
 */
class ScrollControllableLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Starts true, so the manager scrolls like a plain LinearLayoutManager until told otherwise.
     */
    private var isScrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        isScrollEnabled = enabled
    }

    override fun canScrollVertically() = isScrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally() = isScrollEnabled && super.canScrollHorizontally()
}
