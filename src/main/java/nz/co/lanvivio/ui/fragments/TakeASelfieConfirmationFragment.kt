/*
 * Shows a captured selfie with an overlay frame on top, lets the user change the frame by swiping
 * or picking a thumbnail, and saves or shares the result. The Kodein module supplies the use
 * cases. The presenter is started only after the views exist, and it then drives this fragment
 * through the TakeASelfieConfirmationView methods: loading images, selecting frames, toggling the
 * save button and showing messages. The host activity must implement
 * TakeASelfieConfirmationCallback, which receives storage permission requests and save/share
 * tracking events. Sizing happens once: five layouts must each report a first global layout before
 * resizeElements computes a square frame area and the bottom sheet height.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar

import java.io.File

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.SelfieFrameResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetSelfieFramesUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateSelfieFramesUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetSelfieFrameImageUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.TakeASelfieConfirmationPresenter
import nz.co.lanvivio.ui.adapters.SelfieThumbnailsAdapter
import nz.co.lanvivio.ui.callbacks.TakeASelfieConfirmationCallback
import nz.co.lanvivio.ui.listeners.OnSwipeTouchListener
import nz.co.lanvivio.ui.views.TakeASelfieConfirmationView
import nz.co.lanvivio.ui.widgets.decoration.EmptyLastItemDividerDecoration

/**
 * Serves as the presenter's view and as the click listener for both buttons, so onClick tells them
 * apart by view id.
 */
class TakeASelfieConfirmationFragment : BaseFragment(), TakeASelfieConfirmationView, View.OnClickListener {

  /**
   * Each binding uses provider, so every lookup builds a new use case; the context!! calls throw
   * if ContextFactory holds no context when a use case is built.
   */
  override val fragmentModule = Kodein.Module {
    bind<UseCase<Void, Void>>(tag = "UpdateSelfieFramesUseCase") with provider {
      UpdateSelfieFramesUseCase(
          instance<PrivateAdapter>(), instance<ContextFactory>().context!!, instance<ExecutionThread>(),
          instance<ClientSession>()
      )
    }

    bind<UseCase<Void, List<SelfieFrameResponseViewModel>>>(tag = "GetSelfieFramesUseCase") with provider {
      GetSelfieFramesUseCase(instance<ExecutionThread>())
    }

    bind<UseCase<String, String>>(tag = "GetSelfieFrameImageUseCase") with provider {
      GetSelfieFrameImageUseCase(
          instance<PublicAdapter>(), instance<ContextFactory>().context!!, instance<ExecutionThread>()
      )
    }
  }

  /**
   * Resolved lazily on first use, either through selfieThumbnailsAdapter in onViewCreated or in
   * onActivityCreated, whichever comes first.
   */
  override val presenter: TakeASelfieConfirmationPresenter by lazy { kodein.instance<TakeASelfieConfirmationPresenter>() }
  /**
   * Set in onCreate from the fragment arguments; reading it before then throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var selfieImageFilename: String
  /**
   * Stays 0 when the argument is absent, because Bundle.getInt defaults to 0.
   */
  private var selectedFrameIndex = 0
  private lateinit var callback: TakeASelfieConfirmationCallback

  /**
   * Built with the presenter, so its first access in onViewCreated also resolves the presenter
   * from Kodein.
   */
  private val selfieThumbnailsAdapter by lazy { SelfieThumbnailsAdapter(presenter) }
  /**
   * Maps each watched layout to whether its first global layout has happened; resizeElements does
   * nothing while any value is still false.
   */
  private val viewLayoutFinishedHashMap by lazy { hashMapOf<View, Boolean>() }
  private val displayMetrics by lazy { resources.displayMetrics }

  /**
   * A null activity also fails the is-check, so attaching without a callback-implementing activity
   * always throws here.
   */
  override fun onAttach(activity: Activity?) {
    super.onAttach(activity)

    if (activity !is TakeASelfieConfirmationCallback) {
      throw IllegalStateException("Activity must implement TakeASelfieConfirmationCallback")
    } else {
      callback = activity
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // A missing filename argument fails fast with a NullPointerException instead of reaching the
    // presenter as null.
    selfieImageFilename = arguments.getString("SELFIE_IMAGE_FILENAME_EXTRA")!!
    selectedFrameIndex = arguments.getInt("STANDARD_FRAME_INDEX_EXTRA")
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflate the layout for this fragment
    return inflater?.inflate(R.layout.fragment_take_a_selfie_confirmation, container, false)
  }

  @Suppress("DEPRECATION")
  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The decoration draws the thumbnail divider between items, in the same horizontal orientation
    // as the list.
    val horizontalDividerItemDecoration = EmptyLastItemDividerDecoration(activity, LinearLayoutManager.HORIZONTAL)
    horizontalDividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.divider_selfie_thumbnail)!!)
    val thumbnailList = view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).findViewById<RecyclerView>(R.id.thumbnail_list)
    thumbnailList.addItemDecoration(horizontalDividerItemDecoration)
    val linearLayoutManager = LinearLayoutManager(activity)
    linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
    thumbnailList.layoutManager = linearLayoutManager
    thumbnailList.adapter = selfieThumbnailsAdapter

    // All five entries are registered as false before any listener fires. Each layout's listener
    // then runs once, so the final resize happens only after the last of the five has been laid
    // out.
    listOf(
        view.findViewById<View>(R.id.spacer_layout),
        view.findViewById<LinearLayout>(R.id.buttons_layout),
        view.findViewById<FrameLayout>(R.id.controls_container_layout),
        view.findViewById<FrameLayout>(R.id.selfie_frame_layout),
        view.findViewById<LinearLayout>(R.id.bottom_sheet_layout).findViewById<FrameLayout>(R.id.handle_layout)
    ).forEach { layout ->
      viewLayoutFinishedHashMap[layout] = false
      layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          viewLayoutFinishedHashMap[layout] = true
          resizeElements()
          // Removing the listener keeps later layout passes from rerunning resizeElements,
          // including the passes caused by the layoutParams it sets itself.
          layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      })
    }

    view.findViewById<Button>(R.id.save_button).setOnClickListener(this)
    view.findViewById<Button>(R.id.share_button).setOnClickListener(this)
    // Swipes across the frame area only tell the presenter the direction; choosing the next frame
    // is left to the presenter.
    view.findViewById<FrameLayout>(R.id.selfie_frame_layout).setOnTouchListener(object : OnSwipeTouchListener(activity!!) {
      override fun onSwipeRight() {
        presenter.onSwipeRight()
      }

      override fun onSwipeLeft() {
        presenter.onSwipeLeft()
      }
    })
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // initialize must come before start. Both run here, after onViewCreated, so any view method
    // the presenter calls can already find its views.
    presenter.initialize(this)
    presenter.start(selfieImageFilename, selectedFrameIndex)
  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume, including the return from the system permission dialog; the permission
    // checks themselves are delegated to the activity callback below.
    presenter.requestPermissions()
  }

  override fun showLoading() {
    view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
  }

  override fun hideLoading() {
    view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
  }

  override fun hasWriteExternalStoragePermission(): Boolean = callback.hasWriteExternalStoragePermission()

  override fun requestWriteExternalStoragePermission() {
    callback.requestWriteExternalStoragePermission()
  }

  /**
   * Enabling and visibility change together, so the button can't be tapped while hidden.
   */
  override fun showSaveButton() {
    with(view!!) {
      findViewById<Button>(R.id.save_button).isEnabled = true
      findViewById<Button>(R.id.save_button).visibility = View.VISIBLE
    }
  }

  override fun hideSaveButton() {
    with(view!!) {
      findViewById<Button>(R.id.save_button).isEnabled = false
      // INVISIBLE rather than GONE keeps the button's space, so the buttons row keeps its layout.
      findViewById<Button>(R.id.save_button).visibility = View.INVISIBLE
    }
  }

  override fun populateInitialAdapter(items: List<SelfieViewModel>) {
    selfieThumbnailsAdapter.setInitialItems(items)
  }

  override fun addItems(items: List<SelfieViewModel>) {
    selfieThumbnailsAdapter.addItems(items)
  }

  override fun selectSelfieFrameAtIndex(index: Int) {
    selfieThumbnailsAdapter.selectFrameAtIndex(index)
    // Scrolling the list keeps the newly selected thumbnail on screen, for example after a swipe
    // selects a frame that is off screen.
    view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).findViewById<RecyclerView>(R.id.thumbnail_list).scrollToPosition(index)
  }

  /**
   * Disk and memory caching are both off, so the file at this path is decoded again on every call
   * even if it was rewritten under the same name. The presenter gets the bitmap only after it is
   * displayed.
   */
  override fun updateSelfieImage(path: String) {
    Glide.with(activity)
        .asBitmap()
        .load(path)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .dontAnimate()
        .into(object : SimpleTarget<Bitmap>() {
          override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            view!!.findViewById<ImageView>(R.id.selfie_image_view).setImageDrawable(BitmapDrawable(resources, resource))
            presenter.onSelfieBitmapLoaded(resource)
          }
        })
  }

  /**
   * Loads a frame from a path. Loading is hidden on both success and failure, so the progress bar
   * can't stay visible after a failed frame download.
   */
  override fun updateSelfieFrame(path: String) {
    Glide.with(activity)
        .asBitmap()
        .load(path)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .dontAnimate()
        .into(object : SimpleTarget<Bitmap>() {
          override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            hideLoading()
            view!!.findViewById<ImageView>(R.id.selfie_frame_image_view).setImageDrawable(BitmapDrawable(resources, resource))
            presenter.onSelfieFrameBitmapLoaded(resource)
          }

          override fun onLoadFailed(errorDrawable: Drawable?) {
            hideLoading()
          }
        })
  }

  /**
   * Loads a frame from a resource id; null clears the overlay. On this path the bitmap reaches the
   * presenter through the request listener, and both listener methods return false, so Glide still
   * sets the image view itself.
   */
  override fun updateSelfieFrame(integer: Int?) {
    if (integer == null) {
      view!!.findViewById<ImageView>(R.id.selfie_frame_image_view).setImageDrawable(null)
    } else {
      Glide.with(activity)
          .load(integer)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .skipMemoryCache(true)
          .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
              return false // Returning false lets Glide pass the failure on to the target
            }

            override fun onResourceReady(drawable: Drawable?, model: Any?, target: Target<Drawable>?, source: DataSource?, isFirstResource: Boolean): Boolean {
              if (drawable != null) {
                // drawable.current is read as a BitmapDrawable to get the same Bitmap that the
                // path-based overload passes to onSelfieFrameBitmapLoaded.
                val bitmap = (drawable.current as BitmapDrawable).bitmap
                presenter.onSelfieFrameBitmapLoaded(bitmap)
              }

              return false // Returning false lets Glide set the resource on the target
            }
          })
          .dontAnimate()
          .into(view!!.findViewById<ImageView>(R.id.selfie_frame_image_view))
    }
  }

  override fun shareSelfieImageFile(file: File) {
    // The authority string must match the FileProvider declared in the manifest, or getUriForFile
    // throws IllegalArgumentException.
    val selfieImageFileUri = FileProvider.getUriForFile(activity, "nz.co.lanvivio.app.fileprovider", file)
    val intent = Intent(Intent.ACTION_SEND)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .setDataAndType(selfieImageFileUri, activity.contentResolver.getType(selfieImageFileUri))
        .putExtra(Intent.EXTRA_STREAM, selfieImageFileUri)
        .setType("image/png")

    // The chooser makes the user pick the target app each time, under the localized title.
    startActivity(Intent.createChooser(intent, resources.getString(R.string.lbl_choose_an_app)))
  }

  override fun showSelfieImageSaveSuccessMessage() {
    Snackbar.make(view!!, R.string.msg_selfie_image_save_success, Snackbar.LENGTH_SHORT).show()
  }

  override fun showSelfieImageSaveErrorMessage() {
    Snackbar.make(view!!, R.string.msg_selfie_image_save_error, Snackbar.LENGTH_SHORT).show()
  }

  /**
   * Each button first reports a tracking event to the activity and then hands the action to the
   * presenter.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.share_button -> {
        callback.onTrackShareSelfieEvent()
        presenter.onShareClicked()
      }
      R.id.save_button -> {
        callback.onTrackSaveSelfieEvent()
        presenter.onSaveClicked()
      }
    }
  }

  /**
   * Sizes the selfie area as a screen-wide square and fits the bottom sheet below it. Example:
   * screen width 1080, spacer height 1700 and buttons height 200 leave 1700 - 1080 - 200 = 420
   * below. If the minimum thumbnail height is 500, the difference is 80, so the frame shrinks to
   * 1000 high, the images to 1000x1000, and the sheet gets 1700 - 1000 = 700. With enough room,
   * the sheet gets 1700 - 1080 = 620.
   */
  private fun resizeElements() {
    // Resize Selfie Frame, Bottom Sheet and associated views layout logic
    if (!viewLayoutFinishedHashMap.containsValue(false)) {
      val layoutOneWidth = displayMetrics.widthPixels
      // Despite the names, the variables hold the spacer height and the buttons height, not
      // widths.
      val layoutTwoWidth = view!!.findViewById<View>(R.id.spacer_layout).height
      val layoutThreeWidth = view!!.findViewById<LinearLayout>(R.id.buttons_layout).height
      val viewFourWidth = layoutTwoWidth - layoutOneWidth - layoutThreeWidth
      // Assigning layoutParams back to the view makes it request a new layout, so the new size
      // takes effect.
      view!!.findViewById<FrameLayout>(R.id.selfie_frame_layout).layoutParams.apply {
        width = layoutOneWidth
        height = layoutOneWidth
        view!!.findViewById<FrameLayout>(R.id.selfie_frame_layout).layoutParams = this
      }
      // getDimension returns pixels as a float, and toInt truncates any fraction.
      val layoutFourMinimumHeight = resources.getDimension(R.dimen.selfie_frame_thumbnail_selection_height).toInt()
      view!!.findViewById<FrameLayout>(R.id.controls_container_layout).layoutParams.apply {
        // The controls container is made exactly as tall as the buttons row.
        height = layoutThreeWidth
        view!!.findViewById<FrameLayout>(R.id.controls_container_layout).layoutParams = this
      }

      // Not enough room below the selfie frame for the thumbnail selection
      if (viewFourWidth < layoutFourMinimumHeight) {
        // Resize Selfie Frame to accommodate the minimum layout four height
        val differenceInHeight = layoutFourMinimumHeight - viewFourWidth
        view!!.findViewById<FrameLayout>(R.id.selfie_frame_layout).layoutParams.apply {
          height = layoutOneWidth - differenceInHeight
          view!!.findViewById<FrameLayout>(R.id.selfie_frame_layout).layoutParams = this
        }
        view!!.findViewById<ImageView>(R.id.selfie_frame_image_view).layoutParams.apply {
          // Only the frame layout's height shrinks; its width stays the full screen width, so the
          // smaller square images sit inside a wider container.
          width = layoutOneWidth - differenceInHeight
          height = layoutOneWidth - differenceInHeight
          view!!.findViewById<ImageView>(R.id.selfie_frame_image_view).layoutParams = this
        }
        view!!.findViewById<ImageView>(R.id.selfie_image_view).layoutParams.apply {
          width = layoutOneWidth - differenceInHeight
          height = layoutOneWidth - differenceInHeight
          view!!.findViewById<ImageView>(R.id.selfie_image_view).layoutParams = this
        }

        // The bottom sheet takes the space left below the shrunk selfie frame
        val bottomSheetHeight = layoutTwoWidth - (layoutOneWidth - differenceInHeight)

        // Hide the handle view and show the top spacer view
        view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).layoutParams.apply {
          height = bottomSheetHeight

          view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).apply {
            // The handle is hidden and the top spacer shown in both branches, since the sheet
            // always starts fully shown.
            findViewById<FrameLayout>(R.id.handle_layout).visibility = View.GONE
            findViewById<View>(R.id.top_spacer_view).visibility = View.VISIBLE
          }

          view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).layoutParams = this
        }

        // Initialize the bottom sheet options once the peek height is properly configured
        val bsb = BottomSheetBehavior.from(view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout))
        // Using the sheet's own height as the peek height makes the collapsed position match the
        // expanded one, so the sheet can't be dragged lower.
        bsb.state = BottomSheetBehavior.STATE_EXPANDED
        bsb.peekHeight = bottomSheetHeight

        // Take as much space as possible from the screen from below
      } else {
        // Hide the handle view and show the top spacer view
        view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).layoutParams.apply {
          height = layoutTwoWidth - layoutOneWidth

          view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).apply {
            findViewById<FrameLayout>(R.id.handle_layout).visibility = View.GONE
            findViewById<View>(R.id.top_spacer_view).visibility = View.VISIBLE
          }

          view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout).layoutParams = this
        }

        // Initialize the bottom sheet options once the peek height is properly configured
        val bsb = BottomSheetBehavior.from(view!!.findViewById<LinearLayout>(R.id.bottom_sheet_layout))
        bsb.state = BottomSheetBehavior.STATE_EXPANDED
        // The sheet height here equals the space below the square frame, buttons row included, so
        // it matches the height set on the sheet above.
        bsb.peekHeight = layoutTwoWidth - layoutOneWidth
      }
    }
  }

  /**
   * Only calls super; the fragment releases nothing itself, and the Glide requests are tied to the
   * activity.
   */
  override fun onDestroyView() {
    super.onDestroyView()
  }
}
