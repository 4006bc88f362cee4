/*
 * Runs the profile screen. It hosts MyProfileFragment and turns the fragment's callback actions
 * into navigator calls. A profile photo change goes through three steps: the select-photo dialog
 * opens the camera or the gallery, onActivityResult decodes the returned image, and the Bitmap is
 * passed back to the fragment. Internet-status and server-refresh callbacks from the base class
 * are also forwarded to the fragment. The dialog is cached between shows, and onPause clears it.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.presenters.MyProfilePresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.MyProfileCallback
import nz.co.lanvivio.ui.fragments.MyProfileFragment

class MyProfileActivity : BaseMenuActivity(), MyProfileCallback {

    /**
     * Request codes that onActivityResult uses to tell which launched screen returned a result.
     */
    companion object {
        private const val CAMERA_REQUEST_CODE = 300
        private const val GALLERY_REQUEST_CODE = 400
        /**
         * A RESULT_OK for this code whose "SHOW_BOOK_APPOINTMENT_KEY" extra is true leads on to
         * appointment booking.
         */
        private const val ProceedToBookAppointmentRequest = 98712301
    }

    /**
     * While this is non-null, showSelectPhotoDialog shows it again instead of building a new
     * dialog.
     */
    private var changeProfilePhotoAlertDialog: AlertDialog? = null

    override val layoutRes = R.layout.activity_my_profile

    override val screenName = "My_Profile";

    override val menuId = R.id.action_nav_my_profile

    /**
     * Kodein's provider binding builds a new MyProfilePresenter on each lookup, with both
     * arguments resolved from the container.
     */
    override val activityModule = Kodein.Module {
        bind<MyProfilePresenter>() with provider {
            MyProfilePresenter(instance(), instance())
        }
    }

    override val requiresInternetConnection = true

    /**
     * Each of these callbacks reaches the fragment through a null-safe call, so it does nothing
     * when the fragment is not found.
     */
    override val internetCheckFailedCallback: () -> Unit = {
        myProfileFragment?.onInternetConnectionFailed()
    }

    override val internetCheckSuccessCallback: () -> Unit = {
        myProfileFragment?.onInternetConnectionRestored()
    }

    override val serverErrorRefreshRequestCallback: () -> Unit = {
        myProfileFragment?.onDataRefreshRequested()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A result is only used when its request code matches and, for image results, when the
        // result is RESULT_OK and an Intent is present.
        when (requestCode) {
            GALLERY_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    trackUpdateProfilePictureEvent()
                    // The gallery result carries a content Uri, which is decoded into a Bitmap
                    // through the content resolver.
                    val filePath = intent.data!!
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                    storeProfileImage(bitmap)
                }
            }
            CAMERA_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    trackUpdateProfilePictureEvent()
                    // The camera result carries its Bitmap in the "data" extra.
                    val bitmap = intent.extras?.get("data") as Bitmap
                    storeProfileImage(bitmap)
                }
            }
            ProceedToBookAppointmentRequest -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing intent or a missing extra both give false, so no navigation
                    // follows.
                    val launchAppointmentBooking = intent?.getBooleanExtra("SHOW_BOOK_APPOINTMENT_KEY", false) ?: false

                    if (launchAppointmentBooking) {
                        navigator.navigateToBookAppointment(this)
                    }
                }
            }
        }
    }


    override fun onPause() {
        super.onPause()

        // The dialog is dismissed and its reference dropped on pause, so the next
        // showSelectPhotoDialog builds a fresh dialog instead of reusing this one.
        changeProfilePhotoAlertDialog?.dismiss()
        changeProfilePhotoAlertDialog = null
    }

    override fun doPostLogoutAction() {
        super.doPostLogoutAction()

        navigator.navigateToMain(this)
    }

    override fun initDrawer() {
        super.initDrawer()
    }

    /**
     * This getter expects a user saved in sharedPref; if getUserInfo returns null, the !! throws a
     * NullPointerException.
     */
    override val user: UserInfoModel
        get() = getUserInfo(sharedPref)!!

    override fun navigateToProfileImageSelection() {
        showSelectPhotoDialog()
    }

    override fun navigateToEditProfile() {
        myProfileFragment?.onProfileUpdateRequired(this)
    }

    override fun navigateToMyNotes() {
        navigator.navigateToMyNotes(this)
    }

    override fun navigateToDonorCard() {
        // TextUtils.isEmpty is true for both null and "". So a missing userInfo, a null donorId
        // and an empty donorId all show the toast instead of opening the card.
        if (!TextUtils.isEmpty(userInfo?.donorId)) {
            navigator.navigateToDonorCard(this)
        } else {
            Toast.makeText(this, R.string.msg_no_donor_id, Toast.LENGTH_LONG).show()
        }
    }

    override fun navigateToMyDonationLocations() {
        navigator.navigateToMyDonationLocations(this)
    }

    override fun navigateToDonationHistory() {
        navigator.navigateToDonationHistory(this)
    }

    override fun navigateToMilestoneBadges() {
        navigator.navigateToMilestoneBadges(this)
    }

    override fun navigateToTeamRed() {
        navigator.navigateToTeamRed(this)
    }

    override fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel) {
        navigator.navigateToTeamRedGroupDetails(this, teamViewModel)
    }

    override fun onCameraPermissionGranted() {
        super.onCameraPermissionGranted()

        // Once permission is granted, this starts the same camera request the dialog starts when
        // permission is already held.
        navigator.navigateToPhotoSelectionFromCameraApps(this, requestCode = CAMERA_REQUEST_CODE)
    }

    override fun onCameraPermissionDenied() {
        super.onCameraPermissionDenied()

        showEnableCameraPermissionsDialog()
    }

    /**
     * The fragment is looked up again on each access. The cast gives null when no fragment has
     * that id.
     */
    private val myProfileFragment get() = fragmentManager.findFragmentById(R.id.my_profile_fragment) as MyProfileFragment?

    private fun showEnableCameraPermissionsDialog() {
        val title = getString(R.string.lbl_camera_permission_denied)
        val message = getString(R.string.msg_camera_permission_for_profile_denied)
        val positiveButtonCaption = getString(android.R.string.ok)
        val negativeButtonCaption = getString(R.string.cancel)

        // The positive button opens the app's settings so the user can grant camera access; the
        // negative button only closes the dialog.
        showAlertDialog(this,
                title,
                message,
                positiveButtonCaption,
                { navigator.navigateToAppSettings(this) },
                negativeButtonCaption,
                { })
                .show()
    }

    private fun showSelectPhotoDialog() {
        if (changeProfilePhotoAlertDialog == null) {
            val alertDialogBuilder = AlertDialog.Builder(this)

            alertDialogBuilder.setTitle(R.string.lbl_select_photo)

            // The item index follows the order of profile_image_source_array: 0 opens the camera
            // and 1 opens the gallery. Any other index does nothing.
            alertDialogBuilder.setItems(R.array.profile_image_source_array) { _, which ->
                when (which) {
                    0 -> { //Camera is selected
                        // Without camera permission, the camera is not launched here.
                        // requestCameraPermission is called instead, and onCameraPermissionGranted
                        // or onCameraPermissionDenied carries the flow on.
                        if (hasCameraPermission()) {
                            navigator.navigateToPhotoSelectionFromCameraApps(this, requestCode = CAMERA_REQUEST_CODE)
                        } else {
                            requestCameraPermission()
                        }
                    }

                    1 -> { //Gallery is selected
                        navigator.navigateToPhotoSelectionFromGalleryApps(this, requestCode = GALLERY_REQUEST_CODE)
                    }
                }
            }

            alertDialogBuilder.setNegativeButton(R.string.cancel) { _, _ -> }

            // show() returns the AlertDialog it displays, which is kept for reuse on later calls.
            changeProfilePhotoAlertDialog = alertDialogBuilder.show()
        } else {
            changeProfilePhotoAlertDialog?.show()
        }
    }

    private fun storeProfileImage(bitmap: Bitmap) {
        // If the fragment is not found, the bitmap is dropped.
        myProfileFragment?.onProfileImageUpdated(bitmap)
    }

    private fun trackUpdateProfilePictureEvent() {
        // This is logged before the image is decoded, for both camera and gallery results.
        firebaseAnalytics.logEvent("Update_profile_picture", getBundleForEvent())
    }
}
