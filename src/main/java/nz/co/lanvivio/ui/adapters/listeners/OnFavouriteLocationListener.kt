/*
 * Callbacks telling the host that a location was clicked or that its delete control was.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface OnFavouriteLocationListener {
    fun onDeleteLocationClicked(location: LocationViewModel)

    fun onLocationClicked(location: LocationViewModel)
}
