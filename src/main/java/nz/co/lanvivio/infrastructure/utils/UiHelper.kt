/*
 * Holds small view helpers. They swap visible views with an optional fade, enable or disable a
 * whole view tree, and build Material alert dialogs in the app's dialog theme. One opens valid
 * links in a Custom Tab. The dialog functions return builders, so callers still have to show them.
 */
package nz.co.lanvivio.infrastructure.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import nz.co.lanvivio.app.R

/**
 * Hides the soft keyboard using showView's window token. Without animation, clearAnimation cancels
 * any fade still running from an earlier call. Either way, the call ends with hideView GONE and
 * showView VISIBLE.
 */
fun crossfadeViews(showView: View, hideView: View, animate: Boolean) {
    val context = showView.context
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(showView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    if (animate) {
        hideView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
        showView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
    } else {
        hideView.clearAnimation()
        showView.clearAnimation()
    }
    hideView.visibility = View.GONE
    showView.visibility = View.VISIBLE
}

/**
 * Recurses depth-first, so the view itself and every descendant get the same enabled state.
 */
fun View.enableDisableView(enabled: Boolean) {
    isEnabled = enabled

    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.enableDisableView(enabled)
        }
    }
}

/**
 * The OK button has a null listener, so it only dismisses the dialog.
 */
fun showAlertDialog(context: Context, title: String?, message: String?): AlertDialog.Builder =
        MaterialAlertDialogBuilder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)

fun showAlertDialog(
        context: Context,
        title: String, msg: String,
        positiveButtonLabel: String, positiveActionCallback: () -> Unit,
        negativeButtonLabel: String, negativeActionCallback: () -> Unit): AlertDialog.Builder =

        MaterialAlertDialogBuilder(context, R.style.AppTheme_Dialog)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveButtonLabel) { dialog, which -> positiveActionCallback() }
                .setNegativeButton(negativeButtonLabel) { dialog, which -> negativeActionCallback() }

/**
 * Links that fail URLUtil.isValidUrl are ignored without feedback. A valid link opens with the
 * mainColor1 toolbar and a shown title, and the URL bar hides on scroll.
 */
fun openLinkInCustomTab(context: Activity, link: String) {
    if (URLUtil.isValidUrl(link)) {
        CustomTabsIntent.Builder().apply {
            enableUrlBarHiding()
            setToolbarColor(ContextCompat.getColor(context, R.color.mainColor1))
            setShowTitle(true)
        }.build().launchUrl(context, Uri.parse(link))
    }
}
