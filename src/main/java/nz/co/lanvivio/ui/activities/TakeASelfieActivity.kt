/*
 * Hosts the selfie fragment and passes it camera-permission results and photos picked from the
 * gallery, while the fragment drives the screen through the TakeASelfieCallback methods. A gallery
 * request goes out under code 400, and onActivityResult decodes the returned image into a bitmap
 * for the fragment. The confirmation screen is opened with whatever request code the caller passes
 * in. When it comes back with RESULT_OK under code 550, this activity also finishes. A refused
 * camera permission opens a dialog that the user cannot dismiss, and either of its buttons ends
 * the screen.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.provider.MediaStore
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.TakeASelfiePresenter
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.TakeASelfieCallback
import nz.co.lanvivio.ui.fragments.TakeASelfieFragment

class TakeASelfieActivity : BaseMenuActivity(), TakeASelfieCallback {

    companion object {
        const val IS_FROM_NAVIGATION_DRAWER_EXTRA = "IS_FROM_NAVIGATION_DRAWER_EXTRA"
        const val REQUEST_SELECT_IMAGE_FROM_GALLERY = 400
        const val CONFIRM_FRAME_REQUEST_CODE = 550
    }

    override val screenName = "Choose_a_Frame"
    override val menuId: Int = R.id.action_nav_share_a_selfie
    override val layoutRes: Int = R.layout.activity_take_a_selfie
    /**
     * Because this is a provider binding, each lookup builds a new presenter, with this activity
     * as its callback.
     */
    override val activityModule = Kodein.Module {
        bind<TakeASelfiePresenter>() with provider {
            val resources = instance<Resources>()
            TakeASelfiePresenter(resources, this@TakeASelfieActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for both request codes, so the screen stays as it was.
        if(resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                REQUEST_SELECT_IMAGE_FROM_GALLERY -> {
                    if(data != null) {
                        // The !! throws if the returned intent carries no URI.
                        val uri = data.getData()!!
                        // The whole image is decoded into memory from the content resolver before
                        // the fragment sees it.
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                        // The safe call skips delivery when no fragment with that id is attached.
                        getTakeASelfieFragment()?.onPhotoFromGallerySelected(bitmap)
                    }
                }
                // TakeASelfieConfirmationActivity sets RESULT_OK from its close action, so closing
                // there ends this screen too, provided the confirmation was opened with code 550.
                CONFIRM_FRAME_REQUEST_CODE -> finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // A missing extra reads as false, so the drawer is disabled unless the launcher set it to
        // true; the check runs on every resume.
        val isFromNavigationDrawer = intent.getBooleanExtra(IS_FROM_NAVIGATION_DRAWER_EXTRA, false)

        if(!isFromNavigationDrawer) {
            disableNavigationDrawer()
        }
    }

    override fun doPostLogoutAction() {
        super.doPostLogoutAction()
        navigator.navigateToMain(this)
    }

    override fun initDrawer() {
        super.initDrawer()
    }

    override fun onCameraPermissionGranted() {
        super.onCameraPermissionGranted()
        getTakeASelfieFragment()?.onCameraPermissionGranted()
    }

    override fun onCameraPermissionDenied() {
        super.onCameraPermissionDenied()
        // Here the fragment is not told straight away: it learns of the denial only if the user
        // picks the negative button.
        showEnableCameraPermissionsDialog()
    }

    override fun requestPhotoFromGallery() {
        navigator.navigateToPhotoSelectionFromGalleryApps(this, REQUEST_SELECT_IMAGE_FROM_GALLERY)
    }

    override fun navigateToTakeASelfieConfirmation(filename: String, requestCode: Int) {
        navigator.navigateToTakeASelfieConfirmation(this, filename, requestCode)
    }

    /**
     * The cast to a nullable type gives null when no fragment has that id.
     */
    private fun getTakeASelfieFragment() = fragmentManager.findFragmentById(R.id.take_a_selfie_fragment) as TakeASelfieFragment?

    private fun showEnableCameraPermissionsDialog() {
        val title = getString(R.string.lbl_camera_permission_denied)
        val message = getString(R.string.msg_camera_permission_for_selfie_denied)
        val positiveButton = getString(android.R.string.ok)
        val negativeButton = getString(R.string.cancel)

        // Both buttons finish the activity, and setCancelable(false) stops back presses or outside
        // taps from dismissing the dialog without a choice.
        showAlertDialog(this, title, message, positiveButton, {
            navigator.navigateToAppSettings(this)
            finish()
        }, negativeButton) {
            getTakeASelfieFragment()?.onCameraPermissionDenied()
            finish()
        }
            .setCancelable(false)
            .show()
    }
}
