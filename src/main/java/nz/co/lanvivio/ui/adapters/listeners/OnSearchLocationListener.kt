/*
 * Lets a location list report a clicked location and ask the host for the current device location,
 * which may be null.
 */
package nz.co.lanvivio.ui.adapters.listeners

import android.location.Location

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

interface OnSearchLocationListener {

    fun onLocationClicked(location: LocationViewModel)

    fun getCurrentLocation(): Location?
}
