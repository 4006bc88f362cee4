/*
 * Opens the app's screens and a few outside apps by building Intents and starting them from the
 * calling activity. Each method takes the current activity, fills the Intent with extras under the
 * string keys the target screen reads, and starts it either plainly or for a result under a fixed
 * or caller-supplied request code. Main screens start a fresh task, which clears the back stack,
 * and some also finish the caller, so Back leaves the app. Several screens share request code 102,
 * so a caller's onActivityResult must use the data it gets back, not the code alone, to tell those
 * screens apart.
 */
package nz.co.lanvivio.infrastructure.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.app.ActivityOptionsCompat
import java.util.ArrayList
import java.util.Date
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.ui.activities.AppointmentDetailsActivity
import nz.co.lanvivio.ui.activities.BaseActivity
import nz.co.lanvivio.ui.activities.BaseMenuActivity
import nz.co.lanvivio.ui.activities.BookAppointmentActivity
import nz.co.lanvivio.ui.activities.CitiesActivity
import nz.co.lanvivio.ui.activities.DateAndTimeActivity
import nz.co.lanvivio.ui.activities.DaysViewActivity
import nz.co.lanvivio.ui.activities.DonationsActivity
import nz.co.lanvivio.ui.activities.DonorCardActivity
import nz.co.lanvivio.ui.activities.FirstTimeDonorCheckActivity
import nz.co.lanvivio.ui.activities.HelpActivity
import nz.co.lanvivio.ui.activities.LocationsActivity
import nz.co.lanvivio.ui.activities.MainActivity
import nz.co.lanvivio.ui.activities.MilestoneDetailsActivity
import nz.co.lanvivio.ui.activities.MyAppointmentsActivity
import nz.co.lanvivio.ui.activities.MyNotesActivity
import nz.co.lanvivio.ui.activities.MyProfileActivity
import nz.co.lanvivio.ui.activities.NotificationCentreActivity
import nz.co.lanvivio.ui.activities.NotificationDetailsActivity
import nz.co.lanvivio.ui.activities.NotificationSettingsActivity
import nz.co.lanvivio.ui.activities.OurBloodCentresActivity
import nz.co.lanvivio.ui.activities.RegionsActivity
import nz.co.lanvivio.ui.activities.SearchLocationActivity
import nz.co.lanvivio.ui.activities.SelectLocationActivity
import nz.co.lanvivio.ui.activities.SitesActivity
import nz.co.lanvivio.ui.activities.SuburbsActivity
import nz.co.lanvivio.ui.activities.TakeASelfieActivity
import nz.co.lanvivio.ui.activities.TakeASelfieConfirmationActivity
import nz.co.lanvivio.ui.activities.TeamRedActivity
import nz.co.lanvivio.ui.activities.TeamRedGroupDetailsActivity
import nz.co.lanvivio.ui.activities.TeamRedSearchActivity
import nz.co.lanvivio.ui.activities.TeamRedSelectionActivity
import nz.co.lanvivio.ui.activities.TermsConditionsActivity
import nz.co.lanvivio.ui.activities.TimeSlotsActivity
import nz.co.lanvivio.ui.activities.UpdateAppActivity
import nz.co.lanvivio.ui.activities.stockLevels.StockLevelsActivity
import nz.co.lanvivio.ui.views.DonationsView
import nz.co.lanvivio.ui.views.LocationsView

/**
 * Holds no state; every method works only from its arguments, so one instance can be shared or
 * recreated freely.
 */
class Navigator {

    /**
     * Builds launch options that play the platform's standard fade-in for the new screen and
     * fade-out for the old one; passed as the options Bundle to startActivity or
     * startActivityForResult.
     */
    private fun buildFadeAnimation(context: Context): Bundle {
        return ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()!!
    }

    fun navigateToLocations(context: BaseActivity) {
        // CLEAR_TASK together with NEW_TASK removes every activity in the task and makes
        // LocationsActivity the new root, so Back from it exits the app instead of returning here.
        val intent = Intent(context, LocationsActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent, buildFadeAnimation(context))
        // Finishes the caller after the launch so that it does not stay alive once the task is
        // rebuilt.
        context.finish()
    }

    fun navigateToMain(context: BaseActivity) {
        // Same reset as the locations launch: MainActivity becomes the only activity in the task
        // and the caller is finished.
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent, buildFadeAnimation(context))
        context.finish()
    }

    fun navigateToSearchLocation(context: BaseActivity) {
        context.startActivity(Intent(context, SearchLocationActivity::class.java))
    }

    /**
     * Opens the search with SELECT_LOCATION_ONLY_EXTRA set to true, and the chosen result comes
     * back to the caller's onActivityResult under request code 106; the plain
     * navigateToSearchLocation omits the flag and expects no result.
     */
    fun navigateToSearchLocationForResult(context: BaseActivity) {
        val intent = Intent(context, SearchLocationActivity::class.java).apply {
            putExtra("SELECT_LOCATION_ONLY_EXTRA", true)
        }
        context.startActivityForResult(intent, 106)
    }

    fun navigateToLocationRegions(context: BaseActivity) {
        context.startActivity(Intent(context, RegionsActivity::class.java))
    }

    /**
     * The region is passed through unchanged under "region:extra"; a null region is still stored,
     * so the key is present with a null value.
     */
    fun navigateToCities(region: String?, context: BaseActivity) {
        val intent = Intent(context, CitiesActivity::class.java).apply {
            putExtra("region:extra", region)
        }
        context.startActivity(intent)
    }

    fun navigateToSuburbs(region: String?, context: BaseActivity) {
        val intent = Intent(context, SuburbsActivity::class.java).apply {
            putExtra("region:extra", region)
        }
        context.startActivity(intent)
    }

    /**
     * The mode and value are forwarded as they are; SitesActivity decides how to read the value
     * based on the mode.
     */
    fun navigateToSites(mode: Int, value: String?, context: BaseActivity) {
        val intent = Intent(context, SitesActivity::class.java).apply {
            putExtra(SitesActivity.VALUE_EXTRA, value)
            putExtra(SitesActivity.MODE_EXTRA, mode)
        }
        context.startActivity(intent)
    }

    /**
     * Each picker launched for a result uses its own request code: regions 107, cities 108,
     * suburbs 109 and sites 110. This lets the caller tell which step returned.
     */
    fun navigateToLocationRegionsForResult(context: BaseActivity) {
        val intent = Intent(context, RegionsActivity::class.java).apply {
            putExtra("SELECT_LOCATION_ONLY_EXTRA", true)
        }
        context.startActivityForResult(intent, 107)
    }

    fun navigateToCitiesForResult(region: String?, context: BaseActivity) {
        val intent = Intent(context, CitiesActivity::class.java).apply {
            putExtra("region:extra", region)
            putExtra("SELECT_LOCATION_ONLY_EXTRA", true)
        }
        context.startActivityForResult(intent, 108)
    }

    fun navigateToSuburbsForResult(region: String?, context: BaseActivity) {
        val intent = Intent(context, SuburbsActivity::class.java).apply {
            putExtra("region:extra", region)
            putExtra("SELECT_LOCATION_ONLY_EXTRA", true)
        }
        context.startActivityForResult(intent, 109)
    }

    fun navigateToSitesForResult(mode: Int, value: String?, context: BaseActivity) {
        val intent = Intent(context, SitesActivity::class.java).apply {
            putExtra(SitesActivity.VALUE_EXTRA, value)
            putExtra(SitesActivity.MODE_EXTRA, mode)
            putExtra("SELECT_LOCATION_ONLY_EXTRA", true)
        }
        context.startActivityForResult(intent, 110)
    }

    /**
     * Starts booking with no location and "reschedule_extra" set to false; fromNotification is
     * passed on so the booking screen can tell how it was opened.
     */
    fun navigateToBookAppointment(context: BaseActivity, fromNotification: Boolean = false) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
                putExtra("is_from_map", false)
                putExtra("reschedule_extra", false)
                putExtra("from_notification_extra", fromNotification)
            }
        context.startActivityForResult(intent, 102)
    }

    /**
     * Same as the default booking launch, but it marks the launch as coming from a notification
     * and hands over the location, which may be null.
     */
    fun navigateToBookAppointmentFromNotificationCentre(context: BaseActivity, location: LocationViewModel?) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
            putExtra("is_from_map", false)
            putExtra("reschedule_extra", false)
            putExtra("from_notification_extra", true)
            putExtra("location_extra", location)
        }
        context.startActivityForResult(intent, 102)
    }

    /**
     * Stores the appointment to be rescheduled under "reschedule_extra", the same key that the
     * other booking launches fill with false. The booking screen must therefore accept either a
     * Boolean or this model under that key. No notification flag is set here.
     */
    fun navigateToBookAppointment(context: BaseActivity, rescheduleAppointment: ReserveConfirmResponseViewModel) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
            putExtra("is_from_map", false)
            putExtra("reschedule_extra", rescheduleAppointment)
        }
        context.startActivityForResult(intent, 102)
    }

    /**
     * Sends only the next-available-appointment details. The map, reschedule and notification
     * extras are left out, so the booking screen sees them as absent.
     */
    fun navigateToBookAppointment(context: BaseActivity, nextAvailableAppointmentDetailsViewModel: NextAvailableAppointmentDetailsViewModel) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
            putExtra("extra_for_next_available_appointment", nextAvailableAppointmentDetailsViewModel)
        }
        context.startActivityForResult(intent, 102)

    }

    /**
     * The only booking launch that sets "is_from_map" to true, which marks a location chosen on
     * the map.
     */
    fun navigateToBookAppointment(context: BaseActivity, location: LocationViewModel?) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
            putExtra("location_extra", location)
            putExtra("is_from_map", true)
        }
        context.startActivityForResult(intent, 102)
    }

    /**
     * Uses startActivity rather than startActivityForResult. Unlike the other booking launches,
     * this one sends nothing back to the caller under request code 102.
     */
    fun navigateToBookAppointmentFromFavouriteLocations(context: BaseActivity, location: LocationViewModel) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
            putExtra("location_extra", location)
            putExtra("from_favourite_donor_locations_extra", true)
        }
        context.startActivity(intent)
    }

    /**
     * Passes a unique code together with a location so the booking screen can start from both.
     */
    fun navigateToBookAppointmentWithUniqueCode(context: BaseActivity, uniqueCode: String, location: LocationViewModel) {
        val intent = Intent(context, BookAppointmentActivity::class.java).apply {
            putExtra("location_extra", location)
            putExtra("is_from_map", false)
            putExtra("unique-code-extra", uniqueCode)
        }
        context.startActivityForResult(intent, 102)
    }

    /**
     * uniqueCode defaults to null and reschedule may be null; both are still put as extras, so the
     * keys exist with null values.
     */
    fun navigateToDateAndTimeActivity(context: BaseActivity, location: LocationViewModel?, uniqueCode: String? = null, reschedule: ReserveConfirmResponseViewModel?) {
        val intent = Intent(context, DateAndTimeActivity::class.java).apply {
            putExtra("location_extra", location)
            putExtra("reschedule_extra", reschedule)
            putExtra("unique-code-extra", uniqueCode)
        }
        context.startActivityForResult(intent, 102)
    }

    /**
     * selectedDate goes in as a Serializable extra. The days view reads it back under
     * "selected_day_extra" alongside the same location, code and reschedule extras that the date
     * screen got, which keeps those values moving through the booking steps.
     */
    fun navigateToDaysView(context: BaseActivity, location: LocationViewModel, selectedDate: Date, uniqueCode: String?, reschedule: ReserveConfirmResponseViewModel?) {
        val intent = Intent(context, DaysViewActivity::class.java).apply {
            putExtra("location_extra", location)
            putExtra("selected_day_extra", selectedDate)
            putExtra("reschedule_extra", reschedule)
            putExtra("unique-code-extra", uniqueCode)
        }
        context.startActivityForResult(intent, 102)
    }

    fun navigateToTermsConditions(context: BaseActivity) {
        context.startActivity(Intent(context, TermsConditionsActivity::class.java))
    }

    /**
     * The one booking-step launch that also plays the fade animation; it still uses the shared
     * request code 102.
     */
    fun navigateToSelectLocationActivity(context: BaseActivity, location: LocationViewModel?, reschedule: ReserveConfirmResponseViewModel?) {
        val intent = Intent(context, SelectLocationActivity::class.java).apply {
            putExtra("location_extra", location)
            putExtra("reschedule_extra", reschedule)
        }
        context.startActivityForResult(intent, 102, buildFadeAnimation(context))
    }

    /**
     * The slots list is put as a parcelable ArrayList under the key that DaysViewActivity defines,
     * so both screens agree on the key.
     */
    fun navigateToTimeSlotsActivity(context: BaseActivity, timeSlots: ArrayList<TimeSlotViewModel>, prePopulatedLocation: LocationViewModel, reschedule: ReserveConfirmResponseViewModel?) {
        val intent = Intent(context, TimeSlotsActivity::class.java).apply {
            putParcelableArrayListExtra(DaysViewActivity.TIME_SLOTS_EXTRA, timeSlots)
            putExtra("reschedule_extra", reschedule)
            putExtra("location_extra", prePopulatedLocation)
        }
        context.startActivityForResult(intent, 102)
    }

    /**
     * Makes My Appointments the only activity in a fresh task and finishes the caller.
     */
    fun navigateToMyAppointments(context: BaseActivity) {
        val intent = Intent(context, MyAppointmentsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent, buildFadeAnimation(context))
        context.finish()
    }

    /**
     * When fromNotification is true, the task is not cleared and the caller is not finished, so My
     * Appointments opens on top and Back returns to the caller. When false, it acts like the
     * one-argument overload. In both cases the notification action string is forwarded.
     */
    fun navigateToMyAppointments(context: BaseActivity, notificationAction: String, fromNotification: Boolean) {
        val intent = Intent(context, MyAppointmentsActivity::class.java).apply {
            if (!fromNotification) {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            putExtra(MyAppointmentsActivity.NOTIFICATION_ACTION_EXTRA, notificationAction)
        }
        context.startActivity(intent, buildFadeAnimation(context))

        if (!fromNotification) {
            context.finish()
        }
    }


    /**
     * The appointment is placed inside a nested Bundle rather than put directly.
     * AppointmentDetailsActivity must first read "appointment_details_extra_bundle" and then the
     * parcelable inside it. The result comes back under request code 100 along with the fade
     * animation.
     */
    fun navigateToAppointmentDetails(context: BaseActivity, item: ReserveConfirmResponseViewModel, isFromAppointmentList: Boolean, updateList: Boolean, isRescheduled: Boolean = false, isFromNotificationList: Boolean = false) {
        val intent = Intent(context, AppointmentDetailsActivity::class.java).apply {
            val bundle = Bundle().apply {
                putParcelable("appointment_details_extra", item)
            }
            putExtra("appointment_details_extra_bundle", bundle)
            putExtra("is_from_appointment_list_extra", isFromAppointmentList)
            putExtra("is_from_notification_list_extra", isFromNotificationList)
            putExtra("update_list_extra", updateList)
            putExtra("is-rescheduled-extra", isRescheduled)
        }
        context.startActivityForResult(intent, 100, buildFadeAnimation(context))
    }

    /**
     * The check's outcome is returned to the caller under request code 101.
     */
    fun navigateToFirstTimeDonor(context: BaseActivity) {
        val intent = Intent(context, FirstTimeDonorCheckActivity::class.java)
        context.startActivityForResult(intent, 101)
    }

    /**
     * Past donations and milestone badges open the same DonationsActivity; only the
     * "TAB_TYPE_EXTRA" value picks which tab is shown.
     */
    fun navigateToDonationHistory(context: BaseActivity) {
        val intent = Intent(context, DonationsActivity::class.java).apply {
            putExtra("TAB_TYPE_EXTRA", DonationsView.TabType.PAST_DONATIONS)
        }
        context.startActivity(intent)
    }

    fun navigateToMilestoneBadges(context: BaseActivity) {
        val intent = Intent(context, DonationsActivity::class.java).apply {
            putExtra("TAB_TYPE_EXTRA", DonationsView.TabType.MILESTONE_BADGES)
        }
        context.startActivity(intent)

    }

    fun navigateToDonorCard(context: BaseActivity) {
        val intent = Intent(context, DonorCardActivity::class.java)
        context.startActivity(intent, buildFadeAnimation(context))
    }

    /**
     * When opened from a notification, CLEAR_TOP brings an existing My Profile instance forward
     * and removes the activities above it, and no fade is played. Otherwise a new instance is
     * stacked with the fade.
     */
    fun navigateToMyProfile(context: BaseActivity, fromNotification: Boolean = false) {
        val intent = Intent(context, MyProfileActivity::class.java)
        if (fromNotification) {
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(intent)
        } else {
            context.startActivity(intent, buildFadeAnimation(context))
        }
    }

    fun navigateToOurBloodCentres(context: BaseActivity) {
        context.startActivity(Intent(context, OurBloodCentresActivity::class.java))
    }

    fun navigateToStockLevels(context: BaseActivity) {
        context.startActivity(Intent(context, StockLevelsActivity::class.java))
    }

    /**
     * Launches HelpActivity in a cleared task. The caller is not finished explicitly; the
     * clear-task flag already removes it from the task.
     */
    fun navigateToSettings(context: BaseActivity) {
        val intent = Intent(context, HelpActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent, buildFadeAnimation(context))
    }

    fun navigateToNotificationSettings(context: BaseActivity) {
        context.startActivity(Intent(context, NotificationSettingsActivity::class.java))
    }

    fun navigateToMyNotes(context: BaseActivity) {
        context.startActivity(Intent(context, MyNotesActivity::class.java))
    }

    /**
     * Opens the locations screen on its favourites tab as the sole activity in a new task, then
     * finishes the caller.
     */
    fun navigateToMyDonationLocations(context: BaseActivity) {
        val intent = Intent(context, LocationsActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("TAB_TYPE_EXTRA", LocationsView.TabType.FAVOURITES)
        }
        context.startActivity(intent, buildFadeAnimation(context))
        context.finish()
    }

    /**
     * Needs a BaseMenuActivity rather than any BaseActivity, and resets the task so the
     * notification centre becomes its root.
     */
    fun navigateToNotifications(context: BaseMenuActivity) {
        val intent = Intent(context, NotificationCentreActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent, buildFadeAnimation(context))
    }

    /**
     * Both extras are Parcelable models, and appointmentItem may be null. A non-null requestCode
     * starts the screen for a result under that code; a null one starts it plainly, so no result
     * comes back.
     */
    fun navigateToNotificationDetails(context: BaseMenuActivity, item: NotificationHistoryViewModel, appointmentItem: ReserveConfirmResponseModel?, requestCode: Int?) {
        val intent = Intent(context, NotificationDetailsActivity::class.java).apply {
            putExtra("notification_details_extra", item)
            putExtra("appointment_item_extra", appointmentItem)
        }

        requestCode?.let {
            context.startActivityForResult(intent, it)
        } ?: run {
            context.startActivity(intent)
        }
    }

    /**
     * Clears the task so the update screen becomes the only one open.
     */
    fun navigateToUpgradeAvailable(context: BaseActivity) {
        val intent = Intent(context, UpdateAppActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent, buildFadeAnimation(context))
    }

    fun navigateToPlayStorePage(context: BaseActivity) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // The market: scheme URI names this app's own package, taken at runtime from the
            // context, so any app that handles market links opens its listing page.
            data = Uri.parse("market://details?id=" + context.packageName)
        }
        context.startActivity(intent)
    }

    fun navigateToAppSettings(context: BaseActivity) {
        // Below API 23 the method does nothing; at API 23 and above it opens the system's
        // app-details settings page for the package named by the fixed string, not the one read
        // from the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", "nz.co.lanvivio.app", null)
            }
            context.startActivity(intent)
        }
    }

    fun navigateToTeamRed(context: BaseActivity) {
        val intent = Intent(context, TeamRedActivity::class.java)
        context.startActivity(intent)
    }

    fun navigateToTeamRedSelection(context: BaseActivity) {
        val intent = Intent(context, TeamRedSelectionActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * Team search starts for a result under request code 200, with the fade animation.
     */
    fun navigateToTeamRedSearch(context: BaseActivity) {
        val intent = Intent(context, TeamRedSearchActivity::class.java)
        context.startActivityForResult(intent,
                200,
                buildFadeAnimation(context)
        )
    }

    /**
     * The team model is added only when it is non-null. With the default null, the key is missing
     * entirely, and the details screen sees no model.
     */
    fun navigateToTeamRedGroupDetails(context: BaseActivity, model: TeamViewModel? = null) {
        val intent = Intent(context, TeamRedGroupDetailsActivity::class.java).apply {
            model?.let {
                putExtra("TEAM_VIEW_MODEL_EXTRA", model)
            }
        }
        context.startActivity(intent)
    }

    /**
     * isFromNavigationDrawer is always put, while the frame index is added only when non-null.
     * With the defaults, the screen gets true and no frame index.
     */
    fun navigateToTakeASelfie(context: BaseActivity, isFromNavigationDrawer: Boolean = true, frameIndex: Int? = null) {
        val intent = Intent(context, TakeASelfieActivity::class.java).apply {

            putExtra(
                    "IS_FROM_NAVIGATION_DRAWER_EXTRA",
                    isFromNavigationDrawer
            )
            frameIndex?.let {
                putExtra(
                        "HARDCODED_SELFIE_FRAME_INDEX_EXTRA_KEY",
                        it
                )
            }

        }
        context.startActivity(intent)

    }

    fun navigateToTakeASelfieFromAppointmentDetails(context: BaseActivity) {
        // Goes through the general selfie launch with the drawer flag off and frame index 1.
        navigateToTakeASelfie(context, isFromNavigationDrawer = false, frameIndex = 1)
    }

    fun navigateToTakeASelfieFromBloodUsedNotification(context: BaseActivity) {
        // Same as the appointment-details path, but with frame index 0.
        navigateToTakeASelfie(context, isFromNavigationDrawer = false, frameIndex = 0)
    }

    /**
     * Sends only the frame identifier and does not set the drawer extra or the frame index, so
     * TakeASelfieActivity falls back to its own defaults for those keys.
     */
    fun navigateToTakeASelfieFromMilestoneDetails(context: BaseActivity, selfieFrameIdentifier: SelfieFrameIdentifier) {
        val intent = Intent(context, TakeASelfieActivity::class.java).apply {
            putExtra("SELFIE_FRAME_IDENTIFIER_EXTRA_KEY", selfieFrameIdentifier)

        }
        context.startActivity(intent)

    }

    /**
     * Passes the saved selfie's file name and the chosen standard frame index; the confirmation
     * result comes back under request code 550.
     */
    fun navigateToTakeASelfieConfirmation(context: BaseActivity, selfieFilename: String, standardFrameIndex: Int) {
        val intent = Intent(context, TakeASelfieConfirmationActivity::class.java).apply {
            putExtra("SELFIE_IMAGE_FILENAME_EXTRA", selfieFilename)
            putExtra("STANDARD_FRAME_INDEX_EXTRA", standardFrameIndex)
        }
        context.startActivityForResult(intent, 550)

    }

    fun navigateToPhotoSelectionFromCameraApps(context: BaseActivity, requestCode: Int) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Starts the camera only when some installed app can handle image capture. Otherwise the
        // call does nothing at all, and the caller receives no result under requestCode.
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            context.startActivityForResult(
                    takePictureIntent, requestCode
            )
        }
    }

    fun navigateToPhotoSelectionFromGalleryApps(context: BaseActivity, requestCode: Int) {
        // GET_CONTENT limited to any image type serves as the chooser's main intent.
        val getIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }


        // ACTION_PICK on the external images collection is a second way to choose a photo,
        // likewise limited to images.
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {
            type = "image/*"
        }

        val chooserIntent = Intent.createChooser(getIntent, context.resources.getString(R.string.lbl_select_image))


        // Adding the pick intent as an initial intent puts both the content-getting and the
        // picking apps in a single chooser list; whichever the user picks returns its image under
        // the caller's requestCode.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(pickIntent))

        context.startActivityForResult(chooserIntent, requestCode)
    }

    /**
     * The milestone identifier is put as an extra that MilestoneDetailsActivity reads to decide
     * which milestone to show.
     */
    fun navigateToMilestoneDetails(context: BaseActivity, milestoneIdentifier: MilestoneIdentifier) {
        val navigateToMilestoneDetails = Intent(context, MilestoneDetailsActivity::class.java).apply {
            putExtra("MILESTONE_IDENTIFIER_EXTRA", milestoneIdentifier)
        }
        context.startActivity(navigateToMilestoneDetails)
    }
}
