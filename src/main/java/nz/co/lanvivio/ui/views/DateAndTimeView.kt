/*
 * Date picker contract that receives the available date slots to show.
 */
package nz.co.lanvivio.ui.views

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.network.DateSlot

interface DateAndTimeView : LoadDataView {
    fun showAvailableDates(availableDates: ArrayList<DateSlot>)
}
