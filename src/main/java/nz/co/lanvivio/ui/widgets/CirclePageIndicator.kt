package nz.co.lanvivio.ui.widgets

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import nz.co.lanvivio.app.R

/**
 * Draws one circle per campaign of the attached pager, filled for the current one and outlined for
 * the others. The campaigns adapter repeats its pages 100 times for endless scrolling, so the
 * campaign count is the page count / 100 and the current campaign the current page modulo that.
 */
class CirclePageIndicator @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val radius = 4 * resources.displayMetrics.density
    private val gap = 2 * radius

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = radius / 3
        color = fillPaint.color
    }

    private var viewPager: ViewPager? = null

    private val pageCount get() = (viewPager?.adapter?.count ?: 0) / 100

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        // The page count is read when measuring, so a change in the adapter's data needs a new
        // layout.
        viewPager.adapter?.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                requestLayout()
                invalidate()
            }
        })
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount
        val width = paddingLeft + paddingRight + (count * 2 * radius + maxOf(count - 1, 0) * gap).toInt()
        val height = paddingTop + paddingBottom + (2 * radius + strokePaint.strokeWidth).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount
        val current = (viewPager?.currentItem ?: 0) % maxOf(count, 1)
        // The row of circles is centred in the view.
        val rowWidth = count * 2 * radius + maxOf(count - 1, 0) * gap
        var x = paddingLeft + (width - paddingLeft - paddingRight - rowWidth) / 2 + radius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, y, radius, if (i == current) fillPaint else strokePaint)
            x += 2 * radius + gap
        }
    }
}
