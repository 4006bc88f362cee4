/*
 * A LinearLayoutManager that sizes each item along its scroll axis so a chosen number of items
 * fill the padded visible area, or gives every item one fixed size. Its three layout-params
 * factories pass the super result through scaledLayoutParams, which overwrites width or height
 * from the current RecyclerView size. Setting the segment count clears any fixed size, so call
 * setFixedSegmentSize after setTotalVisibleSegments to keep both.
 */
package nz.co.lanvivio.ui.utils.layoutManager

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SegmentedLinearLayoutManager : LinearLayoutManager {

    private var totalVisibleSegments = 1
    /**
     * When non-null, this size is used in place of the computed share of space.
     */
    private var fixedSegmentSize: Int? = null

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) :
            super(context, orientation, reverseLayout)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    fun setTotalVisibleSegments(segments: Int) {
        // Counts below 1 become 1 so the later division never divides by zero.
        this.totalVisibleSegments = if (segments < 1) 1 else segments
        setFixedSegmentSize(null)
    }

    fun setFixedSegmentSize(size: Int?) {
        // Null restores the computed share, and any size below 1 becomes 1.
        fixedSegmentSize = if (size != null && size < 1) 1 else size
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return super.generateDefaultLayoutParams().scaledLayoutParams()
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        return super.generateLayoutParams(lp).scaledLayoutParams()
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return super.generateLayoutParams(c, attrs).scaledLayoutParams()
    }

    // Sizes an item along the orientation so that totalVisibleSegments items fill the space, unless a fixed size is set
    private fun RecyclerView.LayoutParams.scaledLayoutParams(): RecyclerView.LayoutParams {
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                // With a width of 1000, padding 20 on each side and 3 segments, this gives 960 / 3
                // = 320, and the fraction is dropped by toInt.
                width = fixedSegmentSize ?: (horizontalSpace.toFloat() / totalVisibleSegments).toInt()
            }
            RecyclerView.VERTICAL -> {
                height = fixedSegmentSize ?: (verticalSpace.toFloat() / totalVisibleSegments).toInt()
            }
        }
        return this
    }

    private val horizontalSpace get() = width - paddingStart - paddingEnd

    private val verticalSpace get() = height - paddingTop - paddingBottom
}
