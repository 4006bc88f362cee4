// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): the lens a camera
// sits behind.
package io.fotoapparat.characteristic

sealed class LensPosition {
    object Front : LensPosition()
    object Back : LensPosition()
}
