/*
 * Drives a selfie screen. On start it either asks for camera permission or starts the camera,
 * fills the frame carousel with bundled frames and then with frames fetched through use cases, and
 * applies any frame preselected by initializeWithParameters. Captured or gallery photos become
 * 1080-square bitmaps, which are saved through a use case and passed with the selected frame index
 * to the confirmation screen. selfieViewModelList holds the bundled frames first and the remote
 * frames after them, so a remote item's carousel index is the bundled count plus its position
 * among the remote frames. Frames are read only after the update use case ends, whether it
 * succeeds or fails.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ThumbnailUtils

import com.github.salomonbrys.kodein.instance

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PhotoResult

import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.view.HardCodedSelfieViewModel
import nz.co.lanvivio.infrastructure.data.view.SelfieFrameResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.asSelfieImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.ui.adapters.listeners.OnSelfieThumbnailListener
import nz.co.lanvivio.ui.views.TakeASelfieView

import rx.Subscriber

/**
 * Acts as OnSelfieThumbnailListener, handling thumbnail selection in onThumbnailClicked.
 */
class TakeASelfiePresenter(private val resources: Resources, private val context: Context) : Presenter<TakeASelfieView>(), OnSelfieThumbnailListener {

    /**
     * The four use cases are resolved from the injector by tag, and destroy unsubscribes each of
     * them.
     */
    private val updateSelfieFramesUseCase: UseCase<Void, Void> by injector.instance(tag = "UpdateSelfieFramesUseCase")
    private val getSelfieFramesUseCase: UseCase<Void, List<SelfieFrameResponseViewModel>> by injector.instance(tag = "GetSelfieFramesUseCase")
    private val getSelfieFrameImageUseCase: UseCase<String, String> by injector.instance(tag = "GetSelfieFrameImageUseCase")
    private val saveSelfieImageUseCase: UseCase<Bitmap, String> by injector.instance(tag = "SaveSelfieImageUseCase")

    /**
     * Mirrors the carousel order: bundled entries are added by getHardCodedSelfieFrames, and
     * remote entries are appended when GetSelfieFramesSubscriber ends.
     */
    private val selfieViewModelList by lazy { arrayListOf<SelfieViewModel>() }
    private val hardCodedSelfieViewModelList by lazy { arrayListOf<HardCodedSelfieViewModel>() }

    /**
     * Remote frames accumulate here across onNext calls, and their order gives the offset that
     * onThumbnailClicked uses.
     */
    private val selfieFrameResponseViewModelList by lazy { arrayListOf<SelfieFrameResponseViewModel>() }

    /**
     * Makes start request permission at most once per presenter instance, so a refusal is not
     * re-prompted on every start.
     */
    private var isCameraPermissionRequested = false
    /**
     * Set by UpdateSelfieFramesSubscriber on success and on failure alike; start checks it so that
     * frames are not loaded a second time.
     */
    private var isInfoRetrieved = false
    private var pendingHardcodedSelfieFrameIndex: Int? = null
    private var pendingSelfieFrameIdentifier: SelfieFrameIdentifier? = null
    /**
     * initializeWithParameters must run before preselectFrame reads this, otherwise a lateinit
     * access exception is thrown.
     */
    private lateinit var preselectedFrameType: PreselectedFrameType

    /**
     * Position in selfieViewModelList of the displayed frame; the swipe bounds and the
     * confirmation navigation use it.
     */
    private var selectedFrameIndex = 0

    /**
     * Written by SaveSelfieImageSubscriber.onNext and read in its onCompleted.
     */
    private var selfieFilename: String? = null

    // Scales the resolution so that its shorter side becomes 1080 px
    private val adequateResolution: (Resolution) -> Resolution = {
        val originalWidth = it.width
        val originalHeight = it.height
        val minSize = if (originalWidth < originalHeight) originalWidth else originalHeight
        val factor = 1080f / minSize
        val newWidth = (originalWidth * factor).toInt()
        val newHeight = (originalHeight * factor).toInt()
        Resolution(newWidth, newHeight)
    }

    /**
     * Unsubscribes every use case this presenter executes, then stops the camera.
     */
    override fun destroy() {
        updateSelfieFramesUseCase.unsubscribe()
        getSelfieFramesUseCase.unsubscribe()
        getSelfieFrameImageUseCase.unsubscribe()
        saveSelfieImageUseCase.unsubscribe()
        view.stopCamera()
    }

    companion object {}

    /**
     * Sets how preselectFrame picks a frame after loading: NONE picks nothing, STANDARD_INDEX
     * selects a carousel index, and SELFIE_ID searches the remote frames by URL.
     */
    enum class PreselectedFrameType {
        NONE,
        STANDARD_INDEX,
        SELFIE_ID
    }

    /**
     * Initialize the presenter with required parameters so that it can locate the frame
     * once the items have downloaded.
     */
    fun initializeWithParameters(preselectedFrameType: PreselectedFrameType, pendingSelfieFrameIdentifier: SelfieFrameIdentifier?, frameIndex: Int?) {
        this.preselectedFrameType = preselectedFrameType
        when(this.preselectedFrameType) {
            PreselectedFrameType.NONE -> {
                this.pendingHardcodedSelfieFrameIndex = null
                this.pendingSelfieFrameIdentifier = null
            }
            PreselectedFrameType.STANDARD_INDEX -> {
                // A missing index falls back to the first frame.
                this.pendingHardcodedSelfieFrameIndex = frameIndex ?: 0
                this.pendingSelfieFrameIdentifier = null
            }
            PreselectedFrameType.SELFIE_ID -> {
                this.pendingHardcodedSelfieFrameIndex = null
                // With a null identifier, any identifier stored earlier is kept unchanged.
                pendingSelfieFrameIdentifier?.let {
                    this.pendingSelfieFrameIdentifier = pendingSelfieFrameIdentifier
                }
            }
        }

    }

    fun start() {
        // Without permission, the camera and the frame loading wait for a later start call once
        // permission exists.
        if(view.hasCameraPermission()) {
            view.startCamera()
            // The empty-list check also covers the period before update completes, when
            // isInfoRetrieved is still false.
            if(!isInfoRetrieved && hardCodedSelfieViewModelList.isEmpty()) {
                getHardCodedSelfieFrames()
                retrieveSelfieFramesFromApi()
            }
        } else {
            if(!isCameraPermissionRequested) {
                view.requestCameraPermission()
                isCameraPermissionRequested = true
            }
        }
    }

    fun onSwipeLeft() {
        // A left swipe moves forward, and it stops at the last item.
        if(selectedFrameIndex < selfieViewModelList.size - 1) view.selectSelfieFrameAtIndex(selectedFrameIndex + 1)
    }

    fun onSwipeRight() {
        if(selectedFrameIndex > 0) view.selectSelfieFrameAtIndex(selectedFrameIndex - 1)
    }

    fun onGalleryClicked() {
        view.requestPhotoFromGallery()
    }

    fun onShutterClicked() {
        view.captureImage()
    }

    fun onRotateCameraClicked() {
        view.switchCamera()
    }

    fun onPhotoResult(photoResult: PhotoResult, lensPosition: LensPosition) {
        view.showLoading()
        view.disableControls()
        // toBitmap scales by adequateResolution; for example, 1920x1440 gives a factor of
        // 1080/1440 = 0.75, which yields 1440x1080.
        photoResult
            .toBitmap(this.adequateResolution)
            .whenAvailable {
                it?.apply {
                    val matrix = Matrix()
                    // Rotates by the negated rotationDegrees, then mirrors front-lens images
                    // horizontally; because postScale follows postRotate, the mirroring applies to
                    // the already rotated image.
                    matrix.postRotate((it.rotationDegrees * -1).toFloat())
                    if(lensPosition == LensPosition.Front) matrix.postScale(-1.0f, 1.0f)
                    val bmp: Bitmap = Bitmap.createBitmap(it.bitmap, 0, 0, it.bitmap.width, it.bitmap.height, matrix, true)
                    // extractThumbnail scales the bitmap and center-crops it to 1080x1080; a
                    // 1440x1080 bitmap loses 180 px on each side.
                    val thumbnailImage = ThumbnailUtils.extractThumbnail(bmp, 1080, 1080)
                    view.freezeFrame(thumbnailImage)
                    saveSelfieImageUseCase.execute(SaveSelfieImageSubscriber(), thumbnailImage)
                }
            }
    }

    fun onPhotoFromGallerySelected(bitmap: Bitmap) {
        view.showLoading()
        view.disableControls()
        // Gallery bitmaps skip the rotation and mirroring and are only cropped to a square.
        val thumbnailImage = ThumbnailUtils.extractThumbnail(bitmap, 1080, 1080)
        saveSelfieImageUseCase.execute(SaveSelfieImageSubscriber(), thumbnailImage)
    }

    override fun onThumbnailClicked(item: SelfieViewModel) {
        // Bundled frames use their position in hardCodedSelfieViewModelList as the carousel index.
        if(item.hardCodedSelfieViewModel != null && hardCodedSelfieViewModelList.contains(item.hardCodedSelfieViewModel)) {
            selectedFrameIndex = hardCodedSelfieViewModelList.indexOf(item.hardCodedSelfieViewModel)
            view.updateSelfieFrame(item.hardCodedSelfieViewModel.frameRes)
        } else {
            // Remote frames are offset by the bundled count; with 3 bundled frames, the second
            // remote frame gets 3 + 1 = 4.
            selectedFrameIndex = hardCodedSelfieViewModelList.size + selfieFrameResponseViewModelList.indexOf(item.selfieFrameResponseViewModel)
            view.showLoading()
            // The cast selects the Int? overload of updateSelfieFrame, which clears the frame
            // while the remote image loads.
            view.updateSelfieFrame(null as Int?)
            item.selfieFrameResponseViewModel?.apply {
                // Uses the locally stored copy when one exists; otherwise it fetches the image by
                // URL, and SelfieFrameSubscriber shows the returned path.
                val path = getImageFromInternal(asSelfieImagePath(selfieFrameIdentifier.selfieFrameUrl), context)
                if (path == null)
                    getSelfieFrameImageUseCase.execute(SelfieFrameSubscriber(), this.selfieFrameIdentifier.selfieFrameUrl)
                else loadImageFromPath(path)
            }
        }
    }

    private fun getHardCodedSelfieFrames() {
        // Each name is resolved to selfie_frame_ and selfie_thumbnail_ drawables; getIdentifier
        // returns 0 for a name that has no drawable.
        val permaSelfieFrames = arrayListOf("blood_used", "booking_confirmed","team_red")
        permaSelfieFrames.forEach {
            val frameRes = resources.getIdentifier("selfie_frame_$it", "drawable", "nz.co.lanvivio.app")
            val thumbnailRes = resources.getIdentifier("selfie_thumbnail_$it", "drawable", "nz.co.lanvivio.app")
            val viewmodel = HardCodedSelfieViewModel(thumbnailRes, frameRes)
            hardCodedSelfieViewModelList.add(viewmodel)
        }
        val hardCodedSelfieViewModels = hardCodedSelfieViewModelList.map { SelfieViewModel(it, null) }
        selfieViewModelList.addAll(hardCodedSelfieViewModels)
        view.populateInitialAdapter(selfieViewModelList)
        view.hideLoading()
        selectedFrameIndex = 0
        // Shows the first bundled frame, which matches selectedFrameIndex 0.
        view.updateSelfieFrame(hardCodedSelfieViewModelList.first().frameRes)
    }

    private fun loadImageFromPath(path: String) {
        view.updateSelfieFrame(path)
    }

    private fun retrieveSelfieFramesFromApi() {
        updateSelfieFramesUseCase.execute(UpdateSelfieFramesSubscriber())
    }

    /**
     * Runs only after the remote frames are appended, so an index can refer to bundled or remote
     * entries.
     */
    private fun preselectFrame() {
        when(preselectedFrameType) {
            PreselectedFrameType.STANDARD_INDEX -> {
                pendingHardcodedSelfieFrameIndex?.apply {
                    view.selectSelfieFrameAtIndex(this)
                }
            }
            PreselectedFrameType.SELFIE_ID -> {
                pendingSelfieFrameIdentifier?.let {pendingId ->
                    var item: SelfieViewModel? = null
                    // Matches on selfieFrameUrl; with no match, item stays null, indexOf returns
                    // -1 and nothing is selected.
                    for (it in selfieViewModelList) {
                        if(it.selfieFrameResponseViewModel != null && it.selfieFrameResponseViewModel.selfieFrameIdentifier.selfieFrameUrl == pendingId.selfieFrameUrl) {
                            item = it
                            break
                        }
                    }

                    val index = selfieViewModelList.indexOf(item)
                    if(index != -1) view.selectSelfieFrameAtIndex(index)
                }
            }
            else -> {}
        }
    }

    /**
     * Both outcomes continue to getSelfieFramesUseCase, so the frames are read even if the update
     * fails.
     */
    private inner class UpdateSelfieFramesSubscriber : Subscriber<Void>() {
        override fun onNext(p0: Void?) {}

        override fun onCompleted() {
            isInfoRetrieved = true
            getSelfieFramesUseCase.execute(GetSelfieFramesSubscriber())
        }

        override fun onError(p0: Throwable?) {
            isInfoRetrieved = true
            getSelfieFramesUseCase.execute(GetSelfieFramesSubscriber())
        }
    }

    private inner class GetSelfieFramesSubscriber : Subscriber<List<SelfieFrameResponseViewModel>>() {
        /**
         * Each emitted batch is appended, so several onNext calls before completion accumulate.
         */
        override fun onNext(selfieFrameResponseViewModels: List<SelfieFrameResponseViewModel>?) {
            selfieFrameResponseViewModels?.let {
                selfieFrameResponseViewModelList.addAll(it)
            }
        }

        override fun onCompleted() {
            // onCompleted and onError do the same thing: the remote frames received so far go to
            // the carousel, then preselection runs.
            val temp = arrayListOf<SelfieViewModel>()
            val memberSelfieViewModels = selfieFrameResponseViewModelList.map { SelfieViewModel(null, it) }
            temp.addAll(memberSelfieViewModels)
            selfieViewModelList.addAll(temp)
            view.addItems(temp)
            preselectFrame()
        }

        override fun onError(p0: Throwable?) {
            val temp = arrayListOf<SelfieViewModel>()
            val memberSelfieViewModels = selfieFrameResponseViewModelList.map { SelfieViewModel(null, it) }
            temp.addAll(memberSelfieViewModels)
            selfieViewModelList.addAll(temp)
            view.addItems(temp)
            preselectFrame()
        }
    }

    private inner class SelfieFrameSubscriber : Subscriber<String>() {
        /**
         * A null path is ignored, and the frame stays cleared.
         */
        override fun onNext(path: String?) {
            path?.let {
                loadImageFromPath(path)
            }
        }

        override fun onCompleted() {
            // Releases the use case's subscription once the download ends.
            getSelfieFrameImageUseCase.unsubscribe()
        }

        override fun onError(p0: Throwable?) {
            view.hideLoading()
            getSelfieFrameImageUseCase.unsubscribe()
        }
    }

    private inner class SaveSelfieImageSubscriber : Subscriber<String>() {
        override fun onNext(imagePath: String?) {
            // Only the last emitted path is kept for navigation.
            selfieFilename = imagePath
        }

        override fun onCompleted() {
            view.hideLoading()
            view.enableControls()
            // Leaves for confirmation with the saved path and the index of the frame that was
            // selected when the save finished.
            view.navigateToTakeASelfieConfirmation(selfieFilename!!, selectedFrameIndex)
        }

        /**
         * On failure, controls come back and the screen stays on the camera.
         */
        override fun onError(p0: Throwable?) {
            view.hideLoading()
            view.enableControls()
        }

    }
}
