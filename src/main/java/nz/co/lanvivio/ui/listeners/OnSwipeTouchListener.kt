/*
 * Turns raw touches on a view into four swipe callbacks. onTouch passes every event to a
 * GestureDetector, and its private listener measures each fling and calls the matching open
 * method, which subclasses override. A fling counts only when its longer axis moves more than 100
 * px at more than 100 px/s.
 */
package nz.co.lanvivio.ui.listeners

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.math.abs

open class OnSwipeTouchListener(private val context: Context) : View.OnTouchListener {
    private var detector: GestureDetector = GestureDetector(context, GestureListener(this))

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }

    open fun onSwipeRight() {
        throw NullPointerException()
    }

    open fun onSwipeLeft() {
        throw NullPointerException()
    }

    open fun onSwipeUp() {}

    open fun onSwipeDown() {}

    private class GestureListener(private val onSwipeTouchListener: OnSwipeTouchListener) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true claims the down event. Otherwise onTouch reports it as unhandled, the
         * view gets none of the gesture's later events, and no fling is ever seen.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            try {
                val diffY = event2.y - event1!!.y
                val diffX = event2.x - event1.x
                // The longer axis picks the direction. With diffX 150, diffY 40 and velocityX 300,
                // onSwipeRight is called. With diffX -80 the move is under the threshold and
                // nothing is called.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeTouchListener.onSwipeRight()
                        } else {
                            onSwipeTouchListener.onSwipeLeft()
                        }
                    }
                } else {
                    if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeTouchListener.onSwipeDown()
                        } else {
                            onSwipeTouchListener.onSwipeUp()
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any exception, including one thrown by a swipe callback, is recorded and printed
                // here instead of reaching the detector.
                FirebaseCrashlytics.getInstance().recordException(ex)
                ex.printStackTrace()
            }

            return false
        }

        private companion object {
            const val SWIPE_THRESHOLD = 100.0f
            const val SWIPE_VELOCITY_THRESHOLD = 100.0f
        }
    }
}
