/*
 * Receives the time slot list for a clicked event and exposes the nullable user.
 */
package nz.co.lanvivio.ui.callbacks

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel

interface DaysViewCallback {
    fun onEventClicked(event: ArrayList<TimeSlotViewModel>)
    val user: UserInfoModel?
}
