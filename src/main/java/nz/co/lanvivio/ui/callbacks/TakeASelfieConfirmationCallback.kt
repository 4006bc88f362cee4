/*
 * Tracks share and save events and checks or requests permission to write external storage.
 */
package nz.co.lanvivio.ui.callbacks

interface TakeASelfieConfirmationCallback {
    fun onTrackShareSelfieEvent()
    fun onTrackSaveSelfieEvent()
    fun hasWriteExternalStoragePermission(): Boolean
    fun requestWriteExternalStoragePermission()
}
