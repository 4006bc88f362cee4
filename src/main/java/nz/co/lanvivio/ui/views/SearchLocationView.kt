/*
 * Suburb search contract: it fills the adapter with locations, requests a server-error banner and
 * reports connectivity; ViewType offers NORMAL and SELECTION.
 */
package nz.co.lanvivio.ui.views

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface SearchLocationView : LoadDataView {

    enum class ViewType {
        NORMAL,
        SELECTION
    }

    fun populateAdapter(suburbs: ArrayList<LocationViewModel>)
    fun requestServerErrorBanner()

    fun hasInternetConnection(): Boolean
}
