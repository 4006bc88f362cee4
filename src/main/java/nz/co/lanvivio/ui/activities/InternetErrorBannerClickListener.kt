/*
 * When the banner is clicked, waits 5000 ms through the activity's handler and then checks
 * connectivity again. On success it runs the success callback; on failure it runs the failed
 * callback and shows the banner again.
 */
package nz.co.lanvivio.ui.activities

import android.view.View

internal class InternetErrorBannerClickListener(private val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.internetConnectionHandler.postDelayed({
            // check network connectivity
            if (!activity.hasInternetConnection()) {
                // network connection was not made
                activity.internetCheckFailedCallback()
                val rootView = activity.findViewById<View>(android.R.id.content)
                // Passing this listener again means every later click on the banner schedules
                // another delayed check.
                activity.showInternetErrorBanner(rootView, this)
            } else {
                // network connection was made
                activity.internetCheckSuccessCallback()
            }
        }, 5000)
    }
}
