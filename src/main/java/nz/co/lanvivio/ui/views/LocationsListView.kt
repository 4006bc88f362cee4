/*
 * Location list contract: it fills the adapter, then moves on with whether donation history was
 * chosen and an optional selected centre id; ViewType offers NORMAL and SELECTION.
 */
package nz.co.lanvivio.ui.views

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface LocationsListView : LoadDataView {

    fun populateAdapter(locations: ArrayList<LocationViewModel>)
    fun goToNextScreen(isDonationHistoryClicked: Boolean, selectedLocationOurBloodCentreId: String?)

    enum class ViewType {
        NORMAL,
        SELECTION
    }
}
