/*
 * Declares callbacks for showing an availability model's time slots and moving to booking with a
 * reservation response that may be null.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel

interface TimeSlots2View : LoadDataView {

    fun setTimeSlots(model: AvailabilityModel, timeSlots: List<String>)
    fun goToMakeBooking(response: ReserveConfirmResponseViewModel?)

}
