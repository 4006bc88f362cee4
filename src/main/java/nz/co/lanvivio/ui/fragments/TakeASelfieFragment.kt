/*
 * Shows a live camera preview under a selectable overlay frame, with a horizontal strip of frame
 * thumbnails in a bottom sheet and rotate, shutter and gallery buttons. Clicks, swipes and
 * thumbnail picks are passed to the presenter, which gets this fragment as its view and drives it
 * through the TakeASelfieView methods. The hosting activity must implement TakeASelfieCallback,
 * which handles camera permission, gallery picking and navigation. The call order is: onAttach
 * checks the callback, onViewCreated wires up the views, onActivityCreated reads the intent extras
 * and initializes the presenter, onResume starts it, and onStop stops the camera. The bottom area
 * is sized once, after three observed views finish their first layout.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.fotoapparat.Fotoapparat
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.back
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.view.CameraView

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.view.SelfieFrameResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetSelfieFramesUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.SaveSelfieImageUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateSelfieFramesUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetSelfieFrameImageUseCase
import nz.co.lanvivio.infrastructure.presenters.TakeASelfiePresenter
import nz.co.lanvivio.ui.adapters.SelfieThumbnailsAdapter
import nz.co.lanvivio.ui.callbacks.TakeASelfieCallback
import nz.co.lanvivio.ui.listeners.OnSwipeTouchListener
import nz.co.lanvivio.ui.views.TakeASelfieView
import nz.co.lanvivio.ui.widgets.SquareFrameLayout
import nz.co.lanvivio.ui.widgets.decoration.EmptyLastItemDividerDecoration

/**
 * Implements the view contract for the presenter and handles its own button clicks, which onClick
 * routes by view id.
 */
class TakeASelfieFragment : BaseFragment(), TakeASelfieView, View.OnClickListener {

    // Fragment module

    override val fragmentModule = Kodein.Module {

        // Every binding is a provider, so each lookup builds a new use case. The string tag must
        // match the tag used where the instance is requested. The context!! throws if
        // ContextFactory has no context when the use case is resolved.
        bind<UseCase<Void,Void>>("UpdateSelfieFramesUseCase") with provider {
            UpdateSelfieFramesUseCase(
                apiAdapter = instance(),
                context = instance<ContextFactory>().context!!,
                executionThread = instance(),
                clientSession = instance()
            )
        }

        bind<UseCase<Void,List<SelfieFrameResponseViewModel>>>("GetSelfieFramesUseCase") with provider {
            GetSelfieFramesUseCase(
                executionThread  = instance()
            )
        }

        bind<UseCase<String,String>>("GetSelfieFrameImageUseCase") with provider {
            GetSelfieFrameImageUseCase(
                apiAdapter = instance(),
                context = instance<ContextFactory>().context!!,
                executionThread = instance()
            )
        }

        bind<UseCase<Bitmap,String>>("SaveSelfieImageUseCase") with provider {
            SaveSelfieImageUseCase(
                context = instance<ContextFactory>().context!!,
                executionThread = instance()
            )
        }

    }

    /**
     * Resolved lazily on first use. That first use is the thumbnail adapter built in
     * onViewCreated, which comes after onAttach has run.
     */
    override val presenter by lazy {
        kodein.instance<TakeASelfiePresenter>()
    }


    // Callback

    private lateinit var callback: TakeASelfieCallback


    // Inner state

    private var lensPosition: LensPosition = LensPosition.Front

    /**
     * Shared by the first camera setup and by switchCamera, so both lenses capture at their
     * highest resolution.
     */
    private val cameraConfiguration by lazy {
        CameraConfiguration(
            pictureResolution = highestResolution()
        )
    }

    /**
     * Lazy because it needs the inflated CameraView. It is first built by startCamera or
     * stopCamera, and view!! throws if that happens while no view exists.
     */
    private val fotoapparat by lazy {

        Fotoapparat(
            context = activity,
            view = view!!.findViewById<CameraView>(R.id.camera_view),
            lensPosition = front(),
            scaleType = ScaleType.CenterCrop,
            cameraConfiguration = cameraConfiguration
        )
    }

    /**
     * The presenter is the adapter's listener, so thumbnail interactions go straight to it.
     */
    private val selfieThumbnailsAdapter by lazy {
        SelfieThumbnailsAdapter(
            listener = presenter
        )
    }

    /**
     * Maps each observed view to whether its first global layout has happened. resizeElements does
     * nothing until every value is true.
     */
    private val viewLayoutFinishedHashMap by lazy {
        HashMap<View,Boolean>()
    }

    private val displayMetrics by lazy {
        resources.displayMetrics
    }


    // Lifecycle

    override fun onAttach(activity: Activity?) {

        super.onAttach(activity)

        // Fails fast on attach, so later calls on callback never meet an activity without the
        // interface.
        if (activity !is TakeASelfieCallback) {
            throw IllegalStateException("Activity must implement TakeASelfieCallback")
        }

        callback = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(
            savedInstanceState
        )
    }

    /**
     * Inflates without attaching, because the fragment machinery adds the view to its container.
     * Returns null if no inflater is given.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) = inflater?.inflate(
        R.layout.fragment_take_a_selfie, container, false
    )

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {

        super.onViewCreated(
            view, savedInstanceState
        )

        // Draws the thumbnail divider drawable between the horizontal thumbnail items.
        val dividerItemDecoration = EmptyLastItemDividerDecoration(
            activity,
            DividerItemDecoration.HORIZONTAL
        ).apply {
            setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.divider_selfie_thumbnail)!!)
        }

        val bottomSheetLayout = this.view!!.findViewById<LinearLayout>(
            R.id.bottom_sheet_layout
        )

        with (bottomSheetLayout.findViewById<RecyclerView>(R.id.thumbnail_list)) {
            addItemDecoration(dividerItemDecoration)
            layoutManager = LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = selfieThumbnailsAdapter
        }

        // The loop variable view shadows the fragment's view, which is why this.view is written
        // out. All three views feed resizeElements: the spacer and buttons heights are read
        // directly, and the handle's layout is awaited.
        for (view in listOf(
            this.view!!.findViewById<View>(R.id.spacer_layout),
            this.view!!.findViewById<RelativeLayout>(R.id.buttons_layout),
            bottomSheetLayout.findViewById<FrameLayout>(R.id.handle_layout)
        )) {

            // Marked false before its listener is registered, so sizing cannot run until this view
            // has reported.
            viewLayoutFinishedHashMap[view] = false

            // The listener removes itself after its first call. Later relayouts, including those
            // caused by resizeElements changing layout params, therefore never repeat the sizing.
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {

                    viewLayoutFinishedHashMap[view] = true

                    // Each of the three callbacks tries to resize, but only the last one to arrive
                    // gets past the guard in resizeElements.
                    resizeElements()

                    view.viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                }
            })
        }

        // The gallery, shutter and rotate controls all share this fragment's onClick.
        this.view!!.findViewById<FrameLayout>(
            R.id.gallery_view
        ).setOnClickListener(
            this
        )

        this.view!!.findViewById<ImageView>(
            R.id.shutter_view
        ).setOnClickListener(
            this
        )

        this.view!!.findViewById<FrameLayout>(
            R.id.rotate_camera_view
        ).setOnClickListener(
            this
        )

        // Horizontal swipes over the frame area are forwarded to the presenter as left or right
        // events.
        this.view!!.findViewById<SquareFrameLayout>(
            R.id.selfie_frame_layout
        ).setOnTouchListener(
            object : OnSwipeTouchListener(activity!!) {

                override fun onSwipeLeft() {

                    presenter.onSwipeLeft()
                }

                override fun onSwipeRight() {

                    presenter.onSwipeRight()
                }
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(
            savedInstanceState
        )

        // With no extras, or no known keys, the presenter receives NONE and two nulls.
        var preselectedFrameType = TakeASelfiePresenter.PreselectedFrameType.NONE

        var preselectedIndex: Int? = null

        var selfieFrameIdentifier: SelfieFrameIdentifier? = null

        activity.intent.extras?.let {

            // If both extras are present, the identifier check below runs second and sets
            // SELFIE_ID, yet preselectedIndex stays filled in from this block.
            if (it.containsKey("HARDCODED_SELFIE_FRAME_INDEX_EXTRA_KEY")) {
                preselectedFrameType = TakeASelfiePresenter.PreselectedFrameType.STANDARD_INDEX
                preselectedIndex = it.getInt("HARDCODED_SELFIE_FRAME_INDEX_EXTRA_KEY")
            }

            if (it.containsKey("SELFIE_FRAME_IDENTIFIER_EXTRA_KEY")) {
                preselectedFrameType = TakeASelfiePresenter.PreselectedFrameType.SELFIE_ID
                selfieFrameIdentifier = it.getParcelable<SelfieFrameIdentifier>(
                    "SELFIE_FRAME_IDENTIFIER_EXTRA_KEY"
                )
            }
        }

        // Gives the presenter this view before the parameters are passed; initializeWithParameters
        // is called after it.
        presenter.initialize(
            view = this
        )

        presenter.initializeWithParameters(
            preselectedFrameType,
            selfieFrameIdentifier,
            preselectedIndex
        )
    }

    override fun onResume() {

        super.onResume()

        presenter.start()

        // Clears any bitmap set by freezeFrame, so returning to the screen shows the overlay
        // without the last captured frame.
        view!!.findViewById<ImageView>(
            R.id.selfie_frame_image_view
        ).background = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()

        // Stops the camera every time the fragment leaves the foreground.
        stopCamera()
    }


    // Callback methods

    fun onCameraPermissionGranted() {

    }

    fun onCameraPermissionDenied() {

    }


    /**
     * Called by the host activity with the picked image, which goes straight to the presenter.
     */
    fun onPhotoFromGallerySelected(bitmap: Bitmap) {

        presenter.onPhotoFromGallerySelected(
            bitmap = bitmap
        )
    }


    // TakeASelfieView interface methods

    override fun showLoading() {

        view!!.findViewById<ProgressBar>(
            R.id.progress_bar
        ).visibility = View.VISIBLE
    }

    override fun hideLoading() {

        view!!.findViewById<ProgressBar>(
            R.id.progress_bar
        ).visibility = View.GONE
    }

    /**
     * Permission state and requests are owned by the host activity.
     */
    override fun hasCameraPermission() = callback.hasCameraPermission()

    override fun requestCameraPermission() {

        callback.requestCameraPermission()
    }

    override fun populateInitialAdapter(
        items: List<SelfieViewModel>
    ) {

        selfieThumbnailsAdapter.setInitialItems(
            selfieList = items
        )
    }

    override fun addItems(
        items: List<SelfieViewModel>
    ) {

        selfieThumbnailsAdapter.addItems(
            selfieList = items
        )
    }

    override fun selectSelfieFrameAtIndex(
        index: Int
    ) {

        // Marks the thumbnail as selected and then scrolls the strip so that it is in view.
        selfieThumbnailsAdapter.selectFrameAtIndex(
            preselectedItemIndex = index
        )

        view!!.findViewById<LinearLayout>(
            R.id.bottom_sheet_layout
        ).findViewById<RecyclerView>(
            R.id.thumbnail_list
        ).scrollToPosition(
            index
        )
    }

    override fun updateSelfieFrame(resourceId: Int?) {

        // A null id clears the overlay. Any other id is loaded by Glide as a resource, with disk
        // and memory cache skipped, no animation, and fit-centred into the overlay view.
        when (resourceId) {

            null -> {

                view!!.findViewById<ImageView>(
                    R.id.selfie_frame_image_view
                ).setImageDrawable(null)
            }
            else -> {

                Glide.with(
                    activity
                ).load(
                    resourceId
                ).diskCacheStrategy(
                    DiskCacheStrategy.NONE
                ).skipMemoryCache(
                    true
                ).dontAnimate(
                ).fitCenter(
                ).into(
                    view!!.findViewById<ImageView>(
                        R.id.selfie_frame_image_view
                    )
                )
            }
        }
    }

    /**
     * Unlike the resource overload, this one hides the progress bar when the load ends, whether it
     * succeeds or fails. With caching off, a path is read again on every call.
     */
    override fun updateSelfieFrame(path: String) {

        Glide.with(
            activity
        ).load(
            path
        ).diskCacheStrategy(
            DiskCacheStrategy.NONE
        ).skipMemoryCache(
            true
        ).listener(
            object : RequestListener<Drawable> {

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {

                    // Loading is hidden once the image is ready. Returning false lets Glide still
                    // place the drawable into the view.
                    hideLoading()

                    return false
                }

                // Returning false leaves failure handling to Glide. The progress bar is hidden
                // after a failed load too.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {

                    hideLoading()

                    return false
                }
            }
        ).dontAnimate().into(
            view!!.findViewById<ImageView>(
                R.id.selfie_frame_image_view
            )
        )
    }

    override fun startCamera() {

        fotoapparat.start()
    }

    override fun stopCamera() {

        fotoapparat.stop()
    }

    override fun switchCamera() {

        // Picks the opposite selector from the current field value, then flips the field. For
        // example, Front switches to back() and the field becomes Back, so the field always names
        // the lens now in use.
        fotoapparat.switchTo(
            lensPosition = if (lensPosition == LensPosition.Front) back() else front(),
            cameraConfiguration = cameraConfiguration
        )

        lensPosition = if (lensPosition == LensPosition.Front) LensPosition.Back else LensPosition.Front
    }

    override fun captureImage()  {

        // Sends the pending picture result together with the lens that was active when the picture
        // was taken.
        presenter.onPhotoResult(
            photoResult = fotoapparat.takePicture(),
            lensPosition = lensPosition
        )
    }

    override fun freezeFrame(frame: Bitmap) {

        // Set as the background, which an ImageView draws beneath its image, so the frozen picture
        // sits under the overlay frame. onResume clears it.
        view!!.findViewById<ImageView>(
            R.id.selfie_frame_image_view
        ).background = BitmapDrawable(
            resources,
            frame
        )
    }

    override fun requestPhotoFromGallery() {

        callback.requestPhotoFromGallery()
    }

    /**
     * Enables the three controls together; disableControls below reverses exactly this set.
     */
    override fun enableControls() {

        view!!.findViewById<FrameLayout>(
            R.id.rotate_camera_view
        ).isEnabled = true

        view!!.findViewById<ImageView>(
            R.id.shutter_view
        ).isEnabled = true

        view!!.findViewById<FrameLayout>(
            R.id.gallery_view
        ).isEnabled = true
    }

    override fun disableControls() {

        view!!.findViewById<FrameLayout>(
            R.id.rotate_camera_view
        ).isEnabled = false

        view!!.findViewById<ImageView>(
            R.id.shutter_view
        ).isEnabled = false

        view!!.findViewById<FrameLayout>(
            R.id.gallery_view
        ).isEnabled = false
    }

    override fun navigateToTakeASelfieConfirmation(
        selfieFilename: String,
        lensPosition: Int
    ) {

        // Hands the saved file name and the lens value to the activity, which handles navigation.
        callback.navigateToTakeASelfieConfirmation(
            selfieFilename,
            lensPosition
        )
    }


    // View.OnClickListener methods

    override fun onClick(
        v: View
    ) {

        // Clicks from views without a matching id are ignored.
        when (v.id) {

            R.id.rotate_camera_view -> {

                presenter.onRotateCameraClicked()
            }
            R.id.shutter_view -> {

                presenter.onShutterClicked()
            }
            R.id.gallery_view -> {

                presenter.onGalleryClicked()
            }
        }
    }


    // Sizes the controls container and the bottom sheet once all observed views have been laid out
    private fun resizeElements() {

        // Returns until all three observed views have reported their first layout.
        if (viewLayoutFinishedHashMap.containsValue(
            false
        )) {
            return
        }

        // The desired bottom area height is set equal to the screen width in pixels.
        val desiredBottomAreaHeight = displayMetrics.widthPixels

        val spacerHeight = view!!.findViewById<View>(
            R.id.spacer_layout
        )!!.height

        val buttonsHeight = view!!.findViewById<RelativeLayout>(
            R.id.buttons_layout
        )!!.height

        val thumbnailListHeight = resources.getDimension(
            R.dimen.selfie_frame_thumbnail_selection_height
        ).toInt()

        // Peek height is whatever remains of the spacer after subtracting that width. For example,
        // a spacer of 1800 on a 1080-wide screen gives 720.
        val peekHeight = spacerHeight - desiredBottomAreaHeight

        // Checks whether the thumbnails fit under the buttons inside the peek. With a 720 peek,
        // 300 of buttons and 240 of thumbnails, 420 ≥ 240, so the else branch runs. With a 1500
        // spacer the peek is 420, 420 − 300 = 120 < 240, so this branch runs.
        if (peekHeight - buttonsHeight < thumbnailListHeight) {

            with (view!!.findViewById<LinearLayout>(
                R.id.bottom_sheet_layout
            )) {

                // When the thumbnails do not fit, the top spacer is hidden and the drag handle is
                // shown, so the user can pull the sheet up to reach the thumbnails.
                findViewById<View>(R.id.top_spacer_view).visibility = View.GONE

                findViewById<FrameLayout>(R.id.handle_layout).visibility = View.VISIBLE

                val handleHeight = findViewById<FrameLayout>(R.id.handle_layout).height

                val frameLayoutLayoutParams = this@TakeASelfieFragment.view!!.findViewById<FrameLayout>(
                    R.id.controls_container_layout
                ).layoutParams

                // The controls container takes the peek minus the handle. In the 420 example with
                // a 60 handle, that is 360.
                frameLayoutLayoutParams.height = peekHeight - handleHeight

                this@TakeASelfieFragment.view!!.findViewById<FrameLayout>(
                    R.id.controls_container_layout
                ).layoutParams = frameLayoutLayoutParams

                // A clickable view consumes the touches it receives. This flag is set only in this
                // branch.
                this@TakeASelfieFragment.view!!.findViewById<FrameLayout>(
                    R.id.controls_container_layout
                ).isClickable = true

                val linearLayoutLayoutParams = this@TakeASelfieFragment.view!!.findViewById<LinearLayout>(
                    R.id.bottom_sheet_layout
                ).layoutParams

                // The sheet is made taller than the peek by the thumbnail height, 420 + 240 = 660
                // in the example, so the thumbnails sit below the visible peek until the sheet is
                // expanded.
                linearLayoutLayoutParams.height = peekHeight + thumbnailListHeight

                this@TakeASelfieFragment.view!!.findViewById<LinearLayout>(
                    R.id.bottom_sheet_layout
                ).layoutParams = linearLayoutLayoutParams

                val bottomSheetBehavior = BottomSheetBehavior.from(
                    this@TakeASelfieFragment.view!!.findViewById<LinearLayout>(
                        R.id.bottom_sheet_layout
                    )
                )

                // Starts collapsed, showing only the peek height.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                bottomSheetBehavior.peekHeight = peekHeight
            }
        }
        else {

            val frameLayoutLayoutParams = view!!.findViewById<FrameLayout>(
                R.id.controls_container_layout
            ).layoutParams

            // Everything fits, so the controls container is exactly the buttons height and the
            // sheet is exactly the peek height.
            frameLayoutLayoutParams.height = buttonsHeight

            view!!.findViewById<FrameLayout>(
                R.id.controls_container_layout
            ).layoutParams = frameLayoutLayoutParams

            val linearLayoutLayoutParams = view!!.findViewById<LinearLayout>(
                R.id.bottom_sheet_layout
            ).layoutParams

            linearLayoutLayoutParams.height = peekHeight

            view!!.findViewById<LinearLayout>(
                R.id.bottom_sheet_layout
            ).layoutParams = linearLayoutLayoutParams

            with (view!!.findViewById<LinearLayout>(
                R.id.bottom_sheet_layout
            )) {

                // No dragging is needed here, so the handle is hidden and the top spacer is shown
                // instead.
                findViewById<FrameLayout>(R.id.handle_layout).visibility = View.GONE

                findViewById<View>(R.id.top_spacer_view).visibility = View.VISIBLE
            }

            val bottomSheetBehavior = BottomSheetBehavior.from(
                view!!.findViewById<LinearLayout>(
                    R.id.bottom_sheet_layout
                )
            )

            // Shown fully expanded. The peek height is still set, so both branches leave the
            // behaviour with the same peek.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = peekHeight
        }
    }

}
