/*
 * Adds callbacks to pager snapping that report which item the list settled on. A scroll listener
 * sets a flag when the list starts settling. The next findSnapView, which the snap helper runs
 * when scrolling stops, reads the first fully visible item, or else the first partly visible one,
 * and reports it. If two fling targets in a row are equal, a delayed findSnapView is posted, and
 * every findSnapView cancels any pending posts.
 */
package nz.co.lanvivio.ui.utils.behavior

import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class CallbackPagerSnapHelper : PagerSnapHelper() {

    private val callbackList: ArrayList<SnapCallback> by lazy { ArrayList<SnapCallback>() }
    private val handler by lazy { Handler() }
    private var isReadyToInvokeCallbacks: Boolean = false
    private var oldTargetSnapPosition: Int? = null
    private var selectedIndex = 0

    fun addCallback(callback: SnapCallback) {
        callbackList.add(callback)
    }

    override fun findSnapView(manager: RecyclerView.LayoutManager?): View? {
        handler.removeCallbacksAndMessages(null)
        if (isReadyToInvokeCallbacks) {
            // Because of this cast, the helper works only with a LinearLayoutManager; any other
            // manager throws here.
            val linearManager = manager as LinearLayoutManager
            var position: Int = linearManager.findFirstCompletelyVisibleItemPosition()
            if (position == RecyclerView.NO_POSITION) {
                position = linearManager.findFirstVisibleItemPosition()
            }
            handleCallbacks(position)
        }
        // Cleared whether or not callbacks ran, so each settle is reported at most once.
        isReadyToInvokeCallbacks = false
        return super.findSnapView(manager)
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
        val result = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        if (oldTargetSnapPosition == null || result != oldTargetSnapPosition) {
            oldTargetSnapPosition = result
        } else {
            oldTargetSnapPosition = null
            // The delayed call reports a position only if the settling flag is set by the time it
            // runs.
            handler.postDelayed({ findSnapView(layoutManager) }, 400)
        }
        return result
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        recyclerView?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING)
                        isReadyToInvokeCallbacks = true
                }
            }
        )
    }

    private fun handleCallbacks(position: Int) {
        for (i in callbackList) {
            // newPositionSnapped compares against the last reported position, which starts at 0. A
            // first snap to 0 reports false, and a later snap to 2 reports true and stores 2.
            i.onSnap(position, position != selectedIndex)
        }
        selectedIndex = position
    }

    interface SnapCallback {
        fun onSnap(position: Int, newPositionSnapped: Boolean)
    }
}
