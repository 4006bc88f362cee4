/*
 * Camera selfie contract: it starts, stops and switches the camera, checks and requests
 * permission, captures or freezes a frame, picks photos from the gallery and manages frame
 * selection before moving on to confirmation.
 */
package nz.co.lanvivio.ui.views

import android.graphics.Bitmap

import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel

interface TakeASelfieView : LoadDataView {

    fun enableControls()
    fun disableControls()

    fun updateSelfieFrame(frameIndex: Int?)
    fun updateSelfieFrame(selfieFrameId: String)
    fun selectSelfieFrameAtIndex(index: Int)

    fun addItems(selfies: List<SelfieViewModel>)
    fun populateInitialAdapter(selfies: List<SelfieViewModel>)

    fun startCamera()
    fun stopCamera()
    fun switchCamera()
    fun hasCameraPermission(): Boolean
    fun requestCameraPermission()
    fun captureImage()
    fun freezeFrame(frame: Bitmap)
    /**
     * The frame id is passed here as an Int, while updateSelfieFrame also accepts a String id.
     */
    fun navigateToTakeASelfieConfirmation(selfieFilePath: String, selfieFrameId: Int)
    fun requestPhotoFromGallery()
}
