/*
 * Converts density-independent pixels to physical pixels using the display's scale. For example,
 * 10 dp at density 2.0 gives 20.0 px.
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.Context
import android.util.TypedValue

object PixelDpUtil {

    /**
     * Not rounded; callers truncate with toInt().
     */
    fun convertDpToPx(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
