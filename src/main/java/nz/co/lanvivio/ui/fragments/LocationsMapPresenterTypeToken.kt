/*
 * Gives Kodein a TypeToken carrying the LocationsMapPresenter type for binding lookup.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.presenters.LocationsMapPresenter

class LocationsMapPresenterTypeToken : TypeToken<LocationsMapPresenter >()
