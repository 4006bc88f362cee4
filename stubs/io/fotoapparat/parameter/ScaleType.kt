// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): how the preview
// fills its view (the stand-in preview is a plain colour, so only the choice is kept).
package io.fotoapparat.parameter

sealed class ScaleType {
    object CenterCrop : ScaleType()
}
