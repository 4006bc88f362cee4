/*
 * Enables or disables a menu item and restyles it to match. Text-only items get their whole title
 * recoloured with a span, and items with an icon get the icon's alpha changed.
 */
package nz.co.lanvivio.infrastructure.utils.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem

import androidx.core.content.ContextCompat

import nz.co.lanvivio.app.R

private val idTitleHashMap by lazy { HashMap<Int, String>() }
private val idDrawableHashMap by lazy { HashMap<Int, Drawable>() }

fun MenuItem.enableMenuItem(context: Context) {
    if (icon == null) {
        val spanString = SpannableString(title)
        val end = spanString.length
        spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.btn_text_icon_color)), 0, end, 0)
        isEnabled = true
        this.title = spanString
    } else {
        // mutate() gives this drawable its own state, so the alpha change does not spread to other
        // users of the same resource; 255 is fully opaque.
        icon?.mutate()?.alpha = 255
        isEnabled = true
    }
}

fun MenuItem.disableMenuItem(context: Context) {
    if (icon == null) {
        val spanString = SpannableString(title)
        val end = spanString.length
        spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.btn_text_icon_disabled_color)), 0, end, 0)
        isEnabled = false
        this.title = spanString
    } else {
        // 130 of 255 leaves the icon at about 51% opacity.
        icon?.mutate()?.alpha = 130
        isEnabled = false
    }
}
