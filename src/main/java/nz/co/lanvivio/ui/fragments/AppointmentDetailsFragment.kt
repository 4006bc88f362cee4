/*
 * Shows one booked donation appointment: the time range and date, site address and phone, the
 * hearing-assistance setting, a lite map with a site marker, and the actions the donor may take.
 * onCreate reads the appointment from the fragment arguments, and it must be set before
 * onViewCreated, which builds the map fragment and fills the views through bindView.
 * onActivityCreated then hands the fragment to the presenter. onClick and onItemClick route taps
 * to local helpers, to the presenter (cancel, find a similar slot) or to the host activity's
 * callback. Results come back through goToAppointmentList and
 * onNextAvailableAppointmentDetailsObtained, and calendar entries are either inserted through the
 * system calendar or written as an iCalendar file and shared.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import biweekly.Biweekly
import biweekly.ICalendar
import biweekly.component.VEvent
import biweekly.util.Duration
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.CancelAppointmentResponseModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.NextAvailableAppointmentDetailsViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.CancelAppointmentUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetNextAvailableAppointmentDetailsUseCase
import nz.co.lanvivio.infrastructure.presenters.AppointmentDetailsPresenter
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.AppointmentDetailsCallback
import nz.co.lanvivio.ui.views.AppointmentDetailsView

class AppointmentDetailsFragment : BaseFragment(), AppointmentDetailsView, OnMapReadyCallback,
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private companion object {}

    /**
     * Set only when the host activity implements AppointmentDetailsCallback and cleared in
     * onDetach; every use goes through ?. so, when it is null, user-dependent views are hidden and
     * callback actions do nothing.
     */
    private var callback: AppointmentDetailsCallback? = null
    /**
     * Filled in onCreate from the arguments bundle; any read before that, or when the bundle lacks
     * the parcelable, throws because the property is lateinit.
     */
    private lateinit var appointmentDetails: ReserveConfirmResponseViewModel
    /**
     * Stays null until onMapReady delivers the map, which is how updateStaticMap knows whether it
     * can draw yet.
     */
    private var googleMap: GoogleMap? = null

    override val presenter: AppointmentDetailsPresenter by lazy { kodein.instance<AppointmentDetailsPresenter>() }
    /**
     * Each use case is bound under a string tag with a provider, so every lookup builds a new
     * instance from four injected dependencies; a lookup must use the same tag and type to
     * resolve.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
        bind<NetworkUseCase<String, CancelAppointmentResponseModel>>("CancelAppointmentUseCase") with provider {
            CancelAppointmentUseCase(instance(),
                    instance(),
                    instance(),
                    instance())
        }
        bind<NetworkUseCase<ReserveConfirmResponseViewModel, ReserveConfirmResponseModel>>("GetNextAvailableAppointmentDetailsUseCase") with provider {
            GetNextAvailableAppointmentDetailsUseCase(instance(),
                    instance(),
                    instance(),
                    instance())
        }
    }

    /**
     * Fills every detail view and picks which action controls and which message are shown; view
     * must already exist, so it is only called from onViewCreated. It ends by hiding the progress
     * indicator.
     */
    private fun bindView() {
        if (appointmentDetails.donationType != null) {
            view!!.findViewById<TextView>(R.id.blood_type_value_text_view).text = getConvertedDonationType(appointmentDetails.donationType!!)
        }

        // Only plasma gets a tint on the drop icon; clearing the filter in all other cases keeps a
        // reused view from keeping the plasma colour.
        if (appointmentDetails.donationType == "PLASMA") {
            view!!.findViewById<ImageView>(R.id.blood_type_image_view).setColorFilter(
                    ContextCompat.getColor(
                            view!!.findViewById<ImageView>(R.id.blood_type_image_view).context,
                            R.color.blood_donation_type_plasma_color
                    )
            )
        } else {
            view!!.findViewById<ImageView>(R.id.blood_type_image_view).clearColorFilter()
        }

        val startDate = Calendar.getInstance()
        // The cast throws if appointmentDateTime is null, so the model must carry a date string in
        // this pattern.
        startDate.time = parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentDetails.appointmentDateTime as String)
        val endDate = Calendar.getInstance()
        // Copying the millis gives the end time its own Calendar, so adding minutes does not move
        // the start.
        endDate.timeInMillis = startDate.timeInMillis
        // The end is the start plus the type's duration; for example, a start of 9:30 with a
        // 60-minute duration gives "9:30 AM - 10:30 AM" on the next line.
        endDate.add(Calendar.MINUTE, getAppointmentDurationForDonationType(appointmentDetails.donationType.orEmpty()))

        val timeOfAppointment = convertDateToString("h:mm a", startDate.time) + " - " + convertDateToString("h:mm a", endDate.time)
        val dateOfAppointment = timeOfAppointment + "\n" + convertDateToString("EEEE, d MMMM yyyy", parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentDetails.appointmentDateTime as String))

        view!!.findViewById<TextView>(R.id.date_time_value_text_view).text = dateOfAppointment
        view!!.findViewById<TextView>(R.id.location_value_text_view).text = appointmentDetails.address
        view!!.findViewById<TextView>(R.id.phone_value_text_view).text = appointmentDetails.phoneNumber

        // With no signed-in user the hearing-assistance row is hidden and has no click listener,
        // so showHearingAssistanceDialog can only run when a user exists.
        val user = callback?.user
        if (user == null) {
            view!!.findViewById<FrameLayout>(R.id.hearing_assistance_layout).visibility = View.GONE
        } else {
            view!!.findViewById<FrameLayout>(R.id.hearing_assistance_layout).visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.hearing_assistance_layout).setOnClickListener(this)
            view!!.findViewById<TextView>(R.id.hearing_assistance_value_text_view).apply {
                text = if (user.isHearingAssistanceRequired == true) {
                    resources.getString(R.string.yes)
                } else {
                    resources.getString(R.string.no)
                }
            }
        }

        // The user's own flags are checked before the appointment's, so a therapeutic user always
        // sees the therapeutic message, whatever the appointment type.
        val isUserTherapeutic = user?.isTherapeuticDonor ?: false
        val isDonorTherapeutic = appointmentDetails.isTherapeutic

        val isUserPlatelet = user?.isPlateletDonor ?: false
        val isDonorPlatelet = appointmentDetails.isPlatelet

        // View logic for message showing
        if (isUserTherapeutic) {
            hideButtonsExceptMessage()
            view!!.findViewById<TextView>(R.id.action_msg_text).text = getString(R.string.book_appointment_cannot_reschedule_therapeutic)
        } else if (isUserPlatelet) {
            // A platelet user on a platelet appointment gets the message; on any other appointment
            // both the controls and the message are hidden, but the book-another button stays
            // visible.
            if (isDonorPlatelet) {
                hideButtonsExceptMessage()
                view!!.findViewById<TextView>(R.id.action_msg_text).text = getString(R.string.book_appointment_cannot_reschedule_platelet)
            } else {
                view!!.findViewById<LinearLayout>(R.id.controls_layout).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.action_msg_layout).visibility = View.GONE
            }
        } else if (isDonorTherapeutic) {
            hideButtonsExceptMessage()
            view!!.findViewById<TextView>(R.id.action_msg_text).text = getString(R.string.book_appointment_cannot_reschedule_therapeutic)
        } else if (isDonorPlatelet) {
            hideButtonsExceptMessage()
            view!!.findViewById<TextView>(R.id.action_msg_text).text = getString(R.string.book_appointment_cannot_reschedule_platelet)
        } else {
            // Only this last branch can show the cancel and reschedule buttons, and their
            // listeners are attached only when rescheduling is allowed, so the other branches
            // leave them without a click handler.
            if (!appointmentDetails.canReschedule) {
                view!!.findViewById<FrameLayout>(R.id.action_msg_layout).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.controls_layout).visibility = View.GONE
                // The partial divider is hidden when there are no controls, and the full divider
                // is hidden when there are; which divider remains depends on canReschedule.
                view!!.findViewById<View>(R.id.bottom_line_divider_partial).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.action_msg_text).text = getString(R.string.book_appointment_cannot_reschedule_normal)
            } else {
                view!!.findViewById<FrameLayout>(R.id.action_msg_layout).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.controls_layout).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.bottom_line_divider_full).visibility = View.GONE
                view!!.findViewById<Button>(R.id.cancel_appointment_button).setOnClickListener(this)
                view!!.findViewById<Button>(R.id.reschedule_button).setOnClickListener(this)
            }
        }

        // This is the first access to the lazy popup, so its anchor lookup runs now, while the
        // view exists.
        shareCalendarOptionsPopupWindow.setOnItemClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.phone_layout).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.navigate_layout).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.add_calendar_layout).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.share_to_social_button).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.book_another_button).setOnClickListener(this)
        hideLoading()
    }

    /**
     * Used by every branch that shows only a message: it also hides book-another, which the
     * cannot-reschedule branch for ordinary donors leaves visible.
     */
    private fun hideButtonsExceptMessage() {
        view!!.findViewById<LinearLayout>(R.id.controls_layout).visibility = View.GONE
        view!!.findViewById<View>(R.id.bottom_line_divider_partial).visibility = View.GONE
        view!!.findViewById<View>(R.id.bottom_line_divider_full).visibility = View.GONE
        view!!.findViewById<Button>(R.id.book_another_button).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.action_msg_layout).visibility = View.VISIBLE
    }

    // --
    // -- Presenter Callbacks Implementations
    // --

    override fun goToAppointmentList() {
        // Reported to the host activity; nothing happens if no callback is attached.
        callback?.onAppointmentCanceled()
    }

    // --
    // -- Click Handlers
    // --

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.phone_layout -> {
                makePhoneCall()
            }
            R.id.navigate_layout -> {
                openNavigation()
            }
            R.id.add_calendar_layout -> {
                // Shows the two calendar choices; the chosen row comes back through onItemClick.
                shareCalendarOptionsPopupWindow.show()
            }
            R.id.hearing_assistance_layout -> {
                showHearingAssistanceDialog()
            }
            R.id.cancel_appointment_button -> {
                cancelAppointment()
            }
            R.id.reschedule_button -> {
                rescheduleAppointment()
            }
            R.id.share_to_social_button -> {
                callback?.shareToSocial()
            }
            R.id.book_another_button -> {
                bookSimilarAppointment()
            }
        }
    }

    /**
     * Position 0 inserts into the device calendar and 1 exports an .ics file, so the order of
     * entries in share_calendar_options_array must match; other positions only dismiss the popup.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        shareCalendarOptionsPopupWindow.dismiss()

        if (i == 0) {
            addToCalendar()
        } else if (i == 1) {
            exportAppointment()
        }
    }

    // --
    // -- Public Methods
    // --

    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    private fun rescheduleAppointment() {
        callback?.rescheduleAppointment(appointmentDetails)
    }

    private fun bookSimilarAppointment() {
        // The presenter looks up the next free slot for the same appointment; its answer arrives
        // in onNextAvailableAppointmentDetailsObtained.
        presenter.getNextAvailableAppointmentDetails(appointmentDetails)
    }

    /**
     * A null response still goes to the host, with a null appointment, so the host gets the site
     * ID even when no slot was found; a missing site ID becomes an empty string.
     */
    override fun onNextAvailableAppointmentDetailsObtained(nextAvailableAppointmentDetails: ReserveConfirmResponseModel?) {
        val nextAvailableAppointmentDetailsViewModel = if (nextAvailableAppointmentDetails == null) {
            NextAvailableAppointmentDetailsViewModel(null, appointmentDetails.donationSiteID.orEmpty())
        } else {
            val nextAppointmentViewModel = ReserveConfirmResponseViewModel.fromReserveConfirmResponseModel(
                nextAvailableAppointmentDetails)
            NextAvailableAppointmentDetailsViewModel(nextAppointmentViewModel, appointmentDetails.donationSiteID.orEmpty())
        }
        callback?.requestBookSimilarAppointment(nextAvailableAppointmentDetailsViewModel)
    }

    private fun cancelAppointment() {
        // Cancelling needs the user to confirm; if the appointment has no ID, choosing yes does
        // nothing.
        showAlertDialog(activity, null, getString(R.string.msg_cancel_appointment))
                .setPositiveButton(R.string.yes) { _, _ ->
                    appointmentDetails.appointmentID?.let {
                        presenter.cancelAppointment(it)
                    }
                }
                .setNegativeButton(R.string.no, null)
                .show()
    }

    private fun showHearingAssistanceDialog() {
        // Does nothing when no user is attached; the message depends on the user's own setting,
        // not on the appointment.
        callback?.user?.apply {
            val copy = if (isHearingAssistanceRequired == true) {
                getString(R.string.msg_hearing_assistance_enabled_appointment_information)
            } else {
                getString(R.string.msg_hearing_assistance_disabled_appointment_information)
            }
            showAlertDialog(getContextCompat(), getString(R.string.lbl_hearing_assistance),
                    copy)
                    .setPositiveButton(R.string.ok,null)
                    .show()
        }
    }

    // --
    // -- Maps
    // --

    override fun onMapReady(map: GoogleMap) {
        // Stores the map before calling updateStaticMap, because that method returns without
        // drawing while googleMap is null.
        googleMap = map
        googleMap?.uiSettings?.isMapToolbarEnabled = false
        // A tap anywhere on the map opens directions, like the navigate row.
        googleMap?.setOnMapClickListener { openNavigation() }

        updateStaticMap()
    }

    /**
     * Lite mode renders a static map image, and the camera starts at zoom 16 on the site's
     * coordinates. The map is delivered later through onMapReady, and the new fragment replaces
     * whatever occupies map_view.
     */
    private fun createMapFragment(savedInstanceState: Bundle?) {
        val options = GoogleMapOptions()
        options.liteMode(true)
        options.camera(CameraPosition.fromLatLngZoom(LatLng(appointmentDetails.latitude,
                appointmentDetails.longitude), 16f))

        val mf = MapFragment.newInstance(options)

        mf.getMapAsync(this)

        childFragmentManager.beginTransaction().replace(R.id.map_view, mf).commit()
    }

    /**
     * Called from onViewCreated, where it usually does nothing because the map is not ready, and
     * again from onMapReady, where the marker and camera are applied.
     */
    private fun updateStaticMap() {
        if (googleMap != null) {

            val marker = MarkerOptions()
                    .position(LatLng(appointmentDetails.latitude, appointmentDetails.longitude))

            // Only the exact value "Drive" gets the drive marker; any other site type, including
            // null, gets the donor-centre marker.
            when (appointmentDetails.typeOfSite) {
                "Drive" -> {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.donation_site_type_drive_marker))
                }
                else -> {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.donation_site_type_donor_centre_marker))
                }
            }

            googleMap?.addMarker(marker)

            googleMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(appointmentDetails.latitude,
                    appointmentDetails.longitude)))
        }
    }

    /**
     * Built on first use from the string array, one simple text row per entry.
     */
    private val shareCalendarOptionsAdapter: ArrayAdapter<CharSequence> by lazy {
        ArrayAdapter.createFromResource(
                activity,
                R.array.share_calendar_options_array,
                android.R.layout.simple_list_item_1)
    }

    /**
     * Lazy because it needs the fragment's view for its anchor; reading it before onViewCreated
     * would throw on view!!.
     */
    private val shareCalendarOptionsPopupWindow: ListPopupWindow by lazy {
        ListPopupWindow(activity).apply {
            setAdapter(shareCalendarOptionsAdapter)
            // Anchoring to the date text makes the choices drop down under the appointment time.
            anchorView = view!!.findViewById(R.id.date_time_value_text_view)
            width = LinearLayout.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onAttach(context: Activity?) {
        super.onAttach(context)

        if (context is AppointmentDetailsCallback) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        callback = null
    }

    // --
    // -- Activity Lifecycle
    // --

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or parcelable leaves appointmentDetails unset, and the first read in
        // onViewCreated then throws.
        arguments.getBundle("appointment_details_extra_bundle")?.let { extras ->
            extras.getParcelable<ReserveConfirmResponseViewModel>("appointment_details_extra")?.let {
                appointmentDetails = it
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_appointment_details, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map fragment is created before bindView, and updateStaticMap runs after it so any
        // map already stored gets its marker.
        createMapFragment(savedInstanceState)
        bindView()
        updateStaticMap()
    }

    /**
     * Has attached activity finished building the view?
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter is resolved lazily here, after the view is bound, so it cannot reach the
        // views before they exist.
        presenter.initialize(this)
    }

    /**
     * Called when the fragment's view is being destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Opens the phone app's dialer with the site's phone number.
     */
    private fun makePhoneCall() {
        // The analytics event is logged before the number is checked, so it is recorded even when
        // no dialer opens.
        firebaseAnalytics.logEvent("Appointment_details", getBundleForEvent("Call"))

        val phoneNo = appointmentDetails.phoneNumber
        if(!TextUtils.isEmpty(phoneNo)) {
            val dialPhoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo))
            // Checks for a dialer first, so devices that cannot dial show a toast instead of
            // starting an activity that has no handler.
            if (activity.packageManager.resolveActivity(dialPhoneIntent, 0) != null) {
                startActivity(dialPhoneIntent)
            } else {
                Toast.makeText(activity, "Not_supported_by_this_device", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Opens navigation app to give the user direction to the specified location.
     */
    private fun openNavigation() {
        firebaseAnalytics.logEvent("Appointment_details", getBundleForEvent("Get_direction"))

        val latitude = appointmentDetails.latitude
        val longitude = appointmentDetails.longitude
        startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude)))
    }

    /**
     * Export the appointment as a ics file and send it off to other apps.
     */
    private fun exportAppointment() {
        firebaseAnalytics.logEvent("Appointment_details", getBundleForEvent("Export_appointment"))

        val donationSite = appointmentDetails.donationSiteName
        val location = appointmentDetails.address
        val appointmentDate = parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentDetails.appointmentDateTime as String)
        // The same duration rule as bindView is used, so the exported event lasts as long as the
        // time range shown on screen.
        val duration = getAppointmentDurationForDonationType(appointmentDetails.donationType.orEmpty())

        val event = VEvent()
        var description = resources.getString(R.string.ics_file_description_blood);

        var donationName = "Blood Donation"

        // Two separate ifs: PLASMA and PLATELETS each replace the whole-blood defaults, and any
        // other type keeps them.
        if (appointmentDetails.donationType == "PLASMA") {
            donationName = "Plasma Donation"

            description = resources.getString(R.string.ics_file_description_plasma);
        }

        if (appointmentDetails.donationType == "PLATELETS") {
            donationName = "Platelet Donation"

            description = resources.getString(R.string.ics_file_description_platelet);
        }

        event.setSummary("$donationName - $donationSite")
                .setLanguage("en-us")
        event.setLocation(location)
        // The second argument marks the start as carrying a time of day, not only a date.
        event.setDateStart(appointmentDate, true)
        event.setDuration(Duration.Builder().minutes(duration).build())
        event.setDescription(description)

        try {
            val calendar = ICalendar()
            calendar.addEvent(event)
            // Files go in an ics folder under the app cache.
            val downloadPath = File(activity.applicationContext.cacheDir, "ics")

            if (!downloadPath.exists()) {
                downloadPath.mkdir()
            }

            var downloadFileName = "blood-donation.ics"

            if (appointmentDetails.donationType == "PLASMA") {
                downloadFileName = "plasma-donation.ics"
            }

            if (appointmentDetails.donationType == "PLATELETS") {
                downloadFileName = "platelet-donation.ics"
            }

            val file = java.io.File(downloadPath, downloadFileName)
            // The old file with the same name is deleted first, so the new write does not mix with
            // a previous export of that type.
            file.delete()
            Biweekly.write(calendar).go(file)

            // The authority string must match a FileProvider configured for this path; if not,
            // getUriForFile throws, the catch below records the exception, and nothing is shared.
            val fileUri = FileProvider.getUriForFile(activity, "nz.co.lanvivio.app.fileprovider", file)
            val intent = Intent(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setDataAndType(fileUri, activity.contentResolver.getType(fileUri))
                    .putExtra(Intent.EXTRA_STREAM, fileUri)
                    .setType("text/calendar")
            startActivity(Intent.createChooser(intent, resources.getString(R.string.lbl_choose_an_app)))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Add the appointment to the calendar.
     */
    private fun addToCalendar() {
        firebaseAnalytics.logEvent("Appointment_details", getBundleForEvent("Add_to_calendar"))

        // Converted to Long for TimeUnit; for example, a 60-minute duration adds 3,600,000 ms to
        // the begin time.
        val duration = getAppointmentDurationForDonationType(appointmentDetails.donationType.orEmpty()).toLong()
        var description = resources.getString(R.string.ics_file_description_blood);

        var donationName = "Blood Donation"

        if (appointmentDetails.donationType == "PLASMA") {
            donationName = "Plasma Donation"

            description = resources.getString(R.string.ics_file_description_plasma);
        }

        if (appointmentDetails.donationType == "PLATELETS") {
            donationName = "Platelet Donation"

            description = resources.getString(R.string.ics_file_description_platelet);
        }

        val donationSite = appointmentDetails.donationSiteName
        val location = appointmentDetails.address
        val appointmentDate = parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentDetails.appointmentDateTime as String)

        // Fills the system calendar's insert screen with the title, place, description and start
        // and end times; the user still confirms there.
        val calendarIntent = Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, "$donationName - $donationSite")
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.DESCRIPTION, description)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, appointmentDate.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, appointmentDate.time + TimeUnit.MINUTES.toMillis(duration))
        try {
            startActivity(calendarIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "Not_supported_by_this_device", Toast.LENGTH_LONG).show()
        }
    }

    // --
    // -- Loading
    // --

    override fun showLoading() {
        // Both loading methods read view!!, so they must only run while the fragment's view
        // exists.
        view!!.findViewById<FrameLayout>(R.id.progress_indicator).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        view!!.findViewById<FrameLayout>(R.id.progress_indicator).visibility = View.GONE
    }

    /**
     * Maps known type codes to display strings; an unknown code, or a known one whose string
     * resource is empty, is shown upper-cased in the default locale, for example "apheresis"
     * becomes "APHERESIS".
     */
    private fun getConvertedDonationType(donationType: String): String {
        val bloodType = mapOf(
                "WHOLE BLOOD" to resources.getString(R.string.blood_type_conversion_whole_blood),
                "PLASMA" to resources.getString(R.string.blood_type_conversion_plasma),
                "PLATELETS" to resources.getString(R.string.blood_type_conversion_platelet)
        ).get(donationType).orEmpty()

        return if(bloodType.isEmpty()) donationType.toUpperCase(Locale.getDefault()) else bloodType
    }

    /**
     * Looks up the duration in minutes from integer resources; any other type, including the empty
     * string passed when donationType is null, falls back to the plasma duration.
     */
    private fun getAppointmentDurationForDonationType(donationType: String): Int {
        return mapOf(
                "WHOLE BLOOD" to resources.getInteger(R.integer.appointment_duration_whole_blood),
                "PLASMA" to resources.getInteger(R.integer.appointment_duration_plasma),
                "PLATELETS" to resources.getInteger(R.integer.appointment_duration_platelet)
        ).get(donationType) ?: resources.getInteger(R.integer.appointment_duration_plasma)
    }
}
