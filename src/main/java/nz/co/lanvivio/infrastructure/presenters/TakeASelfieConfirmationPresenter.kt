/*
 * Shows a captured selfie with a choice of overlay frames, then saves the combined picture to the
 * gallery or shares it. Three bundled drawable frames are listed first. Remote frames follow,
 * loaded by a chain of use cases: the update step, then the fetch step, whose results are appended
 * after the bundled ones in one list that backs the thumbnails. Picking a remote frame loads its
 * image from internal storage, or downloads it first if it is not stored. The view hands the
 * loaded selfie and frame bitmaps back, and save or share draws them together into a PNG in the
 * cache directory; destroy unsubscribes all three use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import com.github.salomonbrys.kodein.instance
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.HardCodedSelfieViewModel
import nz.co.lanvivio.infrastructure.data.view.SelfieFrameResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.asSelfieImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.infrastructure.utils.insertImage
import nz.co.lanvivio.ui.adapters.listeners.OnSelfieThumbnailListener
import nz.co.lanvivio.ui.views.TakeASelfieConfirmationView
import rx.Subscriber

class TakeASelfieConfirmationPresenter(private val resources: Resources,
                                       private val context: Context
) : Presenter<TakeASelfieConfirmationView>(),
        OnSelfieThumbnailListener {

    /**
     * These use cases are resolved lazily from Kodein by their tag strings, so each is created
     * only when first used.
     */
    private val updateSelfieFramesUseCase: UseCase<Void, Void> by instance("UpdateSelfieFramesUseCase")
    private val getSelfieFramesUseCase: UseCase<Void, List<SelfieFrameResponseViewModel>> by instance("GetSelfieFramesUseCase")
    private val getSelfieFrameImageUseCase: UseCase<String, String> by instance("GetSelfieFrameImageUseCase")

    /**
     * Index into selfieViewModelList, where bundled frames take positions 0 to n-1 and remote
     * frames follow. It is assigned only in onThumbnailClicked; the swipe handlers just ask the
     * view to select a neighbour.
     */
    private var selectedFrameIndex: Int = 0
    /**
     * Set when the update step ends, whether it succeeds or fails, so that later start calls skip
     * building and fetching the frame lists again.
     */
    private var isInfoRetrieved: Boolean = false
    private var selfieBitmap: Bitmap? = null
    private var selfieFrameBitmap: Bitmap? = null
    /**
     * Index to select once the remote frames have been added, because the full list does not exist
     * until then.
     */
    private var pendingSelectedFrameIndex: Int = 0
    /**
     * Ensures the view is asked to request the storage permission at most once for each presenter
     * instance.
     */
    private var isWriteExternalStoragePermissionRequested = false

    private val hardCodedSelfieViewModelList by lazy {
        ArrayList<HardCodedSelfieViewModel>()
    }

    private val selfieFrameResponseViewModelList by lazy {
        ArrayList<SelfieFrameResponseViewModel>()
    }

    /**
     * Combined thumbnail list with bundled entries first and remote entries appended; swipe bounds
     * use its size.
     */
    private val selfieViewModelList by lazy {
        ArrayList<SelfieViewModel>()
    }

    override fun destroy() {
        updateSelfieFramesUseCase.unsubscribe()
        getSelfieFramesUseCase.unsubscribe()
        getSelfieFrameImageUseCase.unsubscribe()
    }

    /**
     * Loads frames only on the first successful cycle; the pending index and selfie image are
     * applied on every call.
     */
    fun start(selfieImageFilename: String, pendingSelectedFrameIndex: Int) {
        if (!isInfoRetrieved) {
            getHardCodedSelfieFrames()
            retrieveSelfieFramesFromApi()
        }

        this.pendingSelectedFrameIndex = pendingSelectedFrameIndex
        view.updateSelfieImage(selfieImageFilename)
    }

    /**
     * Hides the save button while the permission is missing, and only asks for the permission on
     * the first call in that state.
     */
    fun requestPermissions(){
        if (view.hasWriteExternalStoragePermission()){
            view.showSaveButton()
        }else{
            view.hideSaveButton()
            if (!isWriteExternalStoragePermissionRequested){
                view.requestWriteExternalStoragePermission()
                isWriteExternalStoragePermissionRequested = true
            }
        }
    }

    /**
     * With 3 bundled and 2 remote frames the size is 5, so from index 4 nothing happens and from
     * index 2 the view is asked to select 3.
     */
    fun onSwipeLeft() {
        if (selectedFrameIndex < selfieViewModelList.size - 1) {
            view.selectSelfieFrameAtIndex(selectedFrameIndex + 1)
        }
    }

    fun onSwipeRight() {
        if (selectedFrameIndex > 0) {
            view.selectSelfieFrameAtIndex(selectedFrameIndex - 1)
        }
    }

    /**
     * Nothing happens unless both the selfie and frame bitmaps have been loaded. The image is
     * inserted with the app name as title and an empty description, and a null URL is treated as
     * failure.
     */
    fun onSaveClicked() {
        generateShareableImage()?.let {
            val shareableFile = generateShareableFile(it)
            if (!shareableFile.exists()) {
                view.showSelfieImageSaveErrorMessage()
                return@let
            }
            val savedImageURL = insertImage(context.contentResolver,
                    shareableFile.absolutePath,
                    resources.getString(R.string.app_name),
                    "")
            if (savedImageURL != null) {
                view.showSelfieImageSaveSuccessMessage()
            } else {
                view.showSelfieImageSaveErrorMessage()
            }
        }
    }

    /**
     * Shares the same cached PNG that saving writes, and reports the save error message if writing
     * it failed.
     */
    fun onShareClicked() {
        generateShareableImage()?.let {
            val shareableFile = generateShareableFile(it)
            if (shareableFile.exists()) {
                view.shareSelfieImageFile(shareableFile)
            } else {
                view.showSelfieImageSaveErrorMessage()
            }
        }

    }

    fun onSelfieBitmapLoaded(bitmap: Bitmap) {
        this.selfieBitmap = bitmap
    }

    /**
     * The frame is stretched to 1080 by 1080 whatever its aspect ratio. For example, over a 1080
     * by 1440 selfie it covers only the top 1080 rows.
     */
    fun onSelfieFrameBitmapLoaded(bitmap: Bitmap) {
        this.selfieFrameBitmap = Bitmap.createScaledBitmap(bitmap, 1080, 1080, false)

    }

    /**
     * A bundled item's index is its place in the bundled list. A remote item's index is offset by
     * the bundled count, so with 3 bundled frames the remote frame at position 1 gets index 4. The
     * frame is cleared and loading shown before the remote image is ready.
     */
    override fun onThumbnailClicked(item: SelfieViewModel) {
        if (item.hardCodedSelfieViewModel != null &&
                hardCodedSelfieViewModelList.contains(item.hardCodedSelfieViewModel)) {
            selectedFrameIndex = hardCodedSelfieViewModelList.indexOf(item.hardCodedSelfieViewModel)
            view.updateSelfieFrame(item.hardCodedSelfieViewModel!!.frameRes)
        } else {
            selectedFrameIndex = hardCodedSelfieViewModelList.size +
                    selfieFrameResponseViewModelList.indexOf(item.selfieFrameResponseViewModel)

            view.showLoading()
            view.updateSelfieFrame(null as Int?)
            item.selfieFrameResponseViewModel?.let {
                val selfieFrameFileLocalPath = getImageFromInternal(
                        asSelfieImagePath(it.selfieFrameIdentifier.selfieFrameUrl),
                        context
                )

                // Download the frame only when it is not cached in internal storage
                if (selfieFrameFileLocalPath == null) {
                    // Runs only when internal storage holds no copy for this frame URL; the
                    // subscriber shows the path it emits.
                    getSelfieFrameImageUseCase.execute(SelfieFrameSubscriber(), it.selfieFrameIdentifier.selfieFrameUrl)
                } else {
                    loadImageFromPath(selfieFrameFileLocalPath)
                }
            }
        }
    }


    /**
     * Always writes to cacheDir/selfie/selfie.png, overwriting the previous output. If compression
     * fails or throws, the file is deleted, which is why callers check exists() instead of a
     * return flag.
     */
    private fun generateShareableFile(bitmap: Bitmap): File {
        val path = File(context.cacheDir, "selfie")
        if (!path.exists()) {
            path.mkdir()
        }
        val file = File(path, "selfie.png")
        file.delete()
        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(file)
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                file.delete()
            }
        } catch (e: Exception) {
            file.delete()
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        } finally {
            fOut?.close()
        }
        return file

    }

    /**
     * Creates an ARGB_8888 bitmap the size of the selfie, draws the selfie unchanged, then draws
     * the frame at the top-left corner. Returns null if either bitmap is missing.
     */
    private fun generateShareableImage(): Bitmap? {
        val currentSelfieBitmap = selfieBitmap
        val currentSelfieFrameBitmap = selfieFrameBitmap

        if (currentSelfieBitmap != null && currentSelfieFrameBitmap != null) {
            val bmOverlay = Bitmap.createBitmap(currentSelfieBitmap.width, currentSelfieBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmOverlay)

            canvas.drawBitmap(currentSelfieBitmap, Matrix(), null)
            canvas.drawBitmap(currentSelfieFrameBitmap, 0f,
                    0f, null)
            return bmOverlay
        } else {
            return null
        }
    }

    /**
     * Builds thumbnail and frame drawable ids from the selfie_thumbnail_ and selfie_frame_ name
     * patterns; getIdentifier returns 0 when no drawable has that name. Clearing both lists first
     * keeps a rebuild from duplicating entries, and the first bundled frame is shown by default.
     */
    private fun getHardCodedSelfieFrames() {
        val imageNames = listOf("blood_used", "booking_confirmed", "team_red")
        hardCodedSelfieViewModelList.clear()
        selfieViewModelList.clear()

        imageNames.forEach {
            val frameResName = "selfie_frame_$it"
            val thumbnailResName = "selfie_thumbnail_$it"

            hardCodedSelfieViewModelList.add(HardCodedSelfieViewModel(
                    resources.getIdentifier(thumbnailResName, "drawable", "nz.co.lanvivio.app"),
                    resources.getIdentifier(frameResName, "drawable", "nz.co.lanvivio.app")
            ))
        }

        selfieViewModelList.addAll(hardCodedSelfieViewModelList.map {
            SelfieViewModel(it, null)
        })

        view.populateInitialAdapter(selfieViewModelList)
        view.hideLoading()
        view.updateSelfieFrame(hardCodedSelfieViewModelList.first().frameRes)
    }

    private fun retrieveSelfieFramesFromApi() {
        updateSelfieFramesUseCase.execute(UpdateSelfieFramesSubscriber())
    }

    private fun loadImageFromPath(selfieFrameFileLocalPath: String) {
        view.updateSelfieFrame(selfieFrameFileLocalPath)
    }

    /**
     * Receives the local path of a downloaded frame and passes it to the view.
     */
    private inner class SelfieFrameSubscriber : Subscriber<String>() {
        override fun onNext(selfieFrameFileLocalPath: String?) {
            if (selfieFrameFileLocalPath != null) {
                loadImageFromPath(selfieFrameFileLocalPath)
            }
        }

        override fun onCompleted() {
            // Unsubscribes after each download so the next thumbnail click starts a fresh
            // execution.
            getSelfieFrameImageUseCase.unsubscribe()
        }

        override fun onError(e: Throwable) {
            view.hideLoading()
            getSelfieFrameImageUseCase.unsubscribe()
        }
    }

    /**
     * Both completion and error mark the info as retrieved and go on to fetch frames, so stored
     * frames still appear when the update fails.
     */
    private inner class UpdateSelfieFramesSubscriber : Subscriber<Void>() {
        override fun onNext(t: Void?) {

        }

        override fun onCompleted() {
            isInfoRetrieved = true
            getSelfieFramesUseCase.execute(GetSelfieFramesSubscriber())
        }

        override fun onError(e: Throwable) {
            isInfoRetrieved = true
            getSelfieFramesUseCase.execute(GetSelfieFramesSubscriber())
        }

    }

    /**
     * Collects every emitted batch, then on completion or error adds it to the thumbnails after
     * the bundled frames and selects the pending index.
     */
    private inner class GetSelfieFramesSubscriber : Subscriber<List<SelfieFrameResponseViewModel>>() {
        override fun onNext(t: List<SelfieFrameResponseViewModel>?) {
            if (t != null) {
                selfieFrameResponseViewModelList.addAll(t)
            }
        }

        override fun onCompleted() {
            val listToAdd = ArrayList<SelfieViewModel>()
            listToAdd.addAll(selfieFrameResponseViewModelList.map {
                SelfieViewModel(null, it)
            })
            selfieViewModelList.addAll(listToAdd)
            view.addItems(listToAdd)
            view.selectSelfieFrameAtIndex(pendingSelectedFrameIndex)
        }

        override fun onError(e: Throwable) {
            val listToAdd = ArrayList<SelfieViewModel>()
            listToAdd.addAll(selfieFrameResponseViewModelList.map {
                SelfieViewModel(null, it)
            })
            selfieViewModelList.addAll(listToAdd)
            view.addItems(listToAdd)
            view.selectSelfieFrameAtIndex(pendingSelectedFrameIndex)
        }

    }

    companion object
}
