/*
 * Passes a reserve confirmation view model on to booking and exposes the nullable user.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel

interface TimeSlotCallback {
    fun goToBooking(response: ReserveConfirmResponseViewModel)
    val user: UserInfoModel?
}
