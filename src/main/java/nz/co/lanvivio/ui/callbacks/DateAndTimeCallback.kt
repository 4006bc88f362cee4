/*
 * Single hook that receives a Date and moves to a days view.
 */
package nz.co.lanvivio.ui.callbacks

import java.util.Date

interface DateAndTimeCallback {
    fun goToDaysView(bookAppointmentDurationFromNow: Date)
}
