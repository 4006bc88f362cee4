// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): the selectors that
// pick a lens and a picture resolution from what the camera offers.
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Resolution

typealias LensPositionSelector = Collection<LensPosition>.() -> LensPosition?
typealias ResolutionSelector = Iterable<Resolution>.() -> Resolution?

fun front(): LensPositionSelector = { firstOrNull { it == LensPosition.Front } }

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.Back } }

fun highestResolution(): ResolutionSelector = { maxByOrNull { it.area } }
