/*
 * Forces this frame into a square whose sides match the screen width in pixels. Construction
 * registers a lazily created global layout listener. On the first layout pass the listener sets
 * both layout param dimensions to the display width and reassigns the params so a new layout is
 * requested. It then removes itself, so later passes leave the size alone.
 */
package nz.co.lanvivio.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class SquareFrameLayout (context: Context,
                                       attrs: AttributeSet? = null,
                                       defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private val displayMetrics: DisplayMetrics by lazy {
        resources.displayMetrics
    }

    // Make height the same width as the screen
    private val imageContainerOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy {

        object: ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {

                this@SquareFrameLayout.layoutParams = this@SquareFrameLayout.layoutParams.also {
                    it.width = displayMetrics.widthPixels
                    it.height = displayMetrics.widthPixels
                }

                // This is the same lazy instance that init added, so the removal matches it.
                this@SquareFrameLayout.viewTreeObserver.removeOnGlobalLayoutListener(imageContainerOnGlobalLayoutListener)
            }
        }
    }

    init {
        this.viewTreeObserver.addOnGlobalLayoutListener(imageContainerOnGlobalLayoutListener)
    }
}
