/*
 * Single click hook passing the chosen location view model; SearchLocationListCallback extends it.
 */
package nz.co.lanvivio.ui.callbacks

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface LocationListCallback {
    fun onLocationClicked(location: LocationViewModel)
}
