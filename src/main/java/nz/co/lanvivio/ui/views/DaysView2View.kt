/*
 * Contract for a screen given an availability model, time-slot labels and a start and end date.
 */
package nz.co.lanvivio.ui.views

import java.util.Date

import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel

interface DaysView2View : LoadDataView {

    fun setTimeSlots(
        availabilityModel: AvailabilityModel,
        timeSlot: List<String>,
        startDate: Date,
        endDate: Date
    )

}
