/*
 * Registers a global layout listener that calls onLayout on each layout and removes itself after
 * layoutCount layouts. The active listener for each view is recorded in a shared map.
 */
package nz.co.lanvivio.infrastructure.utils.extensions

import android.view.View
import android.view.ViewTreeObserver

private val viewListenerHashMap by lazy { HashMap<View, ViewTreeObserver.OnGlobalLayoutListener>() }

@JvmOverloads
fun View.addTemporaryOnGlobalLayoutListener(
    layoutCount: Int = 1,
    onLayout: () -> Unit,
) {
    var layoutHappenedTimes = 0
    // The local reference lets the lambda pass its own listener instance to the remove call.
    lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener
    listener = ViewTreeObserver.OnGlobalLayoutListener {
        layoutHappenedTimes++

        onLayout()

        // A layoutCount of 0 or 1 removes the listener after the first layout.
        if (layoutHappenedTimes >= layoutCount) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
            // The identity check leaves the entry alone if a later call has already stored a newer
            // listener for this view.
            if (viewListenerHashMap[this] === listener) viewListenerHashMap.remove(this)
        }
    }

    viewListenerHashMap[this] = listener
    viewTreeObserver.addOnGlobalLayoutListener(listener)
}
