/*
 * Selfie confirmation contract: it shows the captured image and picks or updates frames from
 * selfie models. It checks and requests storage permission, reports save success or failure,
 * shares the image file and toggles the save button.
 */
package nz.co.lanvivio.ui.views

import java.io.File

import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel

interface TakeASelfieConfirmationView : LoadDataView {

    fun updateSelfieImage(imagePath: String)
    fun hasWriteExternalStoragePermission(): Boolean
    fun requestWriteExternalStoragePermission()
    fun selectSelfieFrameAtIndex(index: Int)

    fun addItems(selfies: List<SelfieViewModel>)
    fun populateInitialAdapter(selfies: List<SelfieViewModel>)

    /**
     * Overloaded: a frame is chosen either by an index, which may be null, or by a frame id
     * string.
     */
    fun updateSelfieFrame(frameIndex: Int?)

    fun updateSelfieFrame(selfieFrameId: String)

    fun showSelfieImageSaveSuccessMessage()
    fun showSelfieImageSaveErrorMessage()
    fun shareSelfieImageFile(selfieImageFile: File)
    fun showSaveButton()
    fun hideSaveButton()
}
