/*
 * Camera permission, gallery pick and confirmation navigation with a file path and request code.
 */
package nz.co.lanvivio.ui.callbacks

interface TakeASelfieCallback {
    fun requestCameraPermission()
    fun requestPhotoFromGallery()
    fun navigateToTakeASelfieConfirmation(selectedFilePath: String, requestCode: Int)
    fun hasCameraPermission(): Boolean
}
