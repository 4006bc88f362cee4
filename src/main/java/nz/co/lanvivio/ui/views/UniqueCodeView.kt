/*
 * Declares one callback that moves to booking with a type string and a location.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface UniqueCodeView : LoadDataView {
    fun goToBookAppointment(
            type: String,
            location: LocationViewModel
    )
}
