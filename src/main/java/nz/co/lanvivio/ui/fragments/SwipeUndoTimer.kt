/*
 * Counts down three seconds once started, then has the fragment's presenter delete the swiped
 * notification; the per-second ticks are ignored.
 */
package nz.co.lanvivio.ui.fragments

import android.os.CountDownTimer
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel

class SwipeUndoTimer(
    val item: NotificationHistoryViewModel?,
    val fragment: NotificationCentreFragment
) : CountDownTimer(3000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // do nothing
    }

    override fun onFinish() {

        // With a null item, finishing deletes nothing.
        item?.let {
            fragment.presenter.deleteNotifications(arrayOf(item.notificationCentreId))
        }

    }
}
