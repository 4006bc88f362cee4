// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): the settings a
// camera is opened with.
package io.fotoapparat.configuration

import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.highestResolution

class CameraConfiguration(
    val pictureResolution: ResolutionSelector = highestResolution()
)
