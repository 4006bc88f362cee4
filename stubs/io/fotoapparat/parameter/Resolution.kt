// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): a picture size in
// pixels.
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int) {
    val area: Int get() = width * height
}
