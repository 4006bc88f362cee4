/*
 * Singleton factory returning a fresh empty list of map marker models on every call.
 */
package nz.co.lanvivio.ui.fragments

import nz.co.lanvivio.infrastructure.data.view.MapMarkerViewModel

internal object MarkerModelListInitializer: (() -> ArrayList<MapMarkerViewModel> ) {

    override fun invoke(): ArrayList<MapMarkerViewModel> {

        return  ArrayList<MapMarkerViewModel>()
    }
}
