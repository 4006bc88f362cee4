/*
 * Shows the appointment time slots for one donation location in an availability grid, and turns a
 * tapped slot into a booking step. onCreate reads the location, the slot list and an optional
 * appointment being rescheduled from the fragment arguments. onViewCreated fills in the donation
 * duration notes and configures the grid. onActivityCreated initializes the presenter, and
 * onResume passes the slots to presenter.convert, which renders them through setTimeSlots.
 * Reservation results come back through goToMakeBooking and are forwarded to the hosting activity.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.fragment_locations_list_2.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.data.view.TimeSlotViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.ReserveAppointmentUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.TimeSlots2Presenter
import nz.co.lanvivio.infrastructure.utils.extensions.LOG_D
import nz.co.lanvivio.ui.activities.DaysViewActivity
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEdge
import nz.co.lanvivio.ui.adapters.availability.common.AvailabilityEventListener
import nz.co.lanvivio.ui.adapters.availability.common.AvailableItemRenderType
import nz.co.lanvivio.ui.adapters.availability.common.UnavailableItemMergeType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType
import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityModel
import nz.co.lanvivio.ui.callbacks.TimeSlotCallback
import nz.co.lanvivio.ui.views.TimeSlots2View
import nz.co.lanvivio.ui.widgets.availability.AvailabilityView

class TimeSlots2Fragment :
  BaseFragment(),
  TimeSlots2View,
  AvailabilityEventListener {
  //region Lifecycle
  private var callback: TimeSlotCallback? = null

  override fun onAttach(activity: Activity?) {
    super.onAttach(activity)
    // The callback is set only when the activity implements TimeSlotCallback. Otherwise it stays
    // null, and every callback?. call below does nothing, including booking navigation.
    if (activity is TimeSlotCallback) {
      callback = activity
    }
  }

  override fun onDetach() {
    super.onDetach()
    // Clearing the callback on detach stops the fragment from calling into an activity it no
    // longer belongs to.
    callback = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The location argument is required: if it is missing, casting the null result to the non-null
    // type throws.
    prepopulatedLocation = arguments?.getParcelable<LocationViewModel>("location_extra") as LocationViewModel
    // Both the arguments bundle and the slot list must be present, or the !! operators throw.
    timeSlots = arguments!!.getParcelableArrayList(DaysViewActivity.TIME_SLOTS_EXTRA)!!
    // This argument is optional. When it is absent, the reservation request is sent with a null
    // appointment id.
    rescheduleAppointment = arguments?.getParcelable("reschedule_extra")
  }

  override fun onCreateView(
    inflater: LayoutInflater?,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater?.inflate(R.layout.fragment_locations_list_2, container, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    // The refresh layout serves only as a loading spinner, so it is disabled to keep the user from
    // starting a pull-to-refresh.
    refresh_layout.isEnabled = false

    // WHOLE BLOOD duration
    val wholeBloodDurationBlurb = resources.getString(
      R.string.lbl_availability_donation_type_note,
      getConvertedDonationType("WHOLE BLOOD"),
      getAppointmentDurationForDonationType("WHOLE BLOOD")
    )

    // PLASMA duration
    val plasmaDurationBlurb = resources.getString(
      R.string.lbl_availability_donation_type_note,
      getConvertedDonationType("PLASMA"),
      getAppointmentDurationForDonationType("PLASMA")
    )

    // These notes get their text here, but setTimeSlots decides whether their layouts are made
    // visible.
    whole_blood_note_value_text_view.text = wholeBloodDurationBlurb
    plasma_note_value_text_view.text = plasmaDurationBlurb

    availability_view.apply {
      // Configure unavailable message
      setUnavailableMessage(getString(R.string.lbl_availability_selector_full))

      // Configure available message
      setAvailableMessageTransformer { numberAvailable ->
        getString(R.string.lbl_availability_selector_number_available, numberAvailable)
      }

      // Configure available rendering
      setAvailableItemRenderType(AvailableItemRenderType.SINGLE_FULL)

      // Configure unavailable merging
      setUnavailableItemMergeType(UnavailableItemMergeType.SINGLE)

      // Set listener
      setEventListener(this@TimeSlots2Fragment)
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The presenter is initialized here so that it is ready before onResume calls convert.
    presenter.initialize(this)
  }

  override fun onResume() {
    super.onResume()
    // This runs on every resume, so the grid is rebuilt each time the fragment returns to the
    // foreground.
    presenter.convert(timeSlots.toList())
  }
  //endregion

  //region Private members
  private lateinit var prepopulatedLocation: LocationViewModel
  private lateinit var timeSlots: ArrayList<TimeSlotViewModel>
  private var rescheduleAppointment: ReserveConfirmResponseViewModel? = null
  //endregion

  //region Loadable implementation
  override fun showLoading() {
    // Posting to the view's queue applies the spinner change on the UI thread.
    refresh_layout.post {
      refresh_layout.isRefreshing = true
    }
  }

  override fun hideLoading() {
    refresh_layout.post {
      refresh_layout.isRefreshing = false
    }
  }
  //endregion

  //region Presentable implementation
  override fun setTimeSlots(
    model: AvailabilityModel,
    availableBloodTypeList: List<String>
  ) {
    LOG_D(TAG, "setTimeSlots!!!")
    // for each of the available blood types, show the help note
    availableBloodTypeList.forEach {
      // Blood types other than these two have no note and are ignored. A repeated type only sets
      // the same views visible again.
      when (it) {
        "WHOLE BLOOD" -> {
          whole_blood_note_container_layout.visibility = View.VISIBLE
          whole_blood_note_layout.visibility = View.VISIBLE
        }

        "PLASMA" -> {
          plasma_note_container_layout.visibility = View.VISIBLE
          plasma_note_layout.visibility = View.VISIBLE
        }
      }
    }

    // determine the number of columns and set the visible columns
    if (model.columnList.size < 3) {
      // For example, a model with 2 columns shows exactly 2 columns. With 3 or more, the widget
      // keeps its own column count.
      availability_view.setTotalVisibleColumns(model.columnList.size)
    }

    // set the model
    availability_view.update(model)
  }

  override fun goToMakeBooking(reserveConfirmation: ReserveConfirmResponseViewModel?) {
    // A null confirmation is ignored, so no navigation happens.
    if (reserveConfirmation != null) {
      callback?.goToBooking(reserveConfirmation)
    }
  }
  //endregion

  //region Presenter
  override val presenter: TimeSlots2Presenter by lazy { kodein.instance<TimeSlots2Presenter>() }
  //endregion

  //region AvailabilityEventListener implementation
  override fun onAvailableCellClicked(
    item: AvailabilityItemType.Available
  ) {
    LOG_D(TAG, "onAvailableCellClicked(item: $item)")

    // The item data must be a TimeSlotViewModel, or this cast throws.
    val timeSlot = item.data as TimeSlotViewModel
    // A null user, which also results when there is no callback, selects the guest path. That path
    // builds a confirmation locally without a network call: a null appointment id, the true flag,
    // zero coordinates and "Centre". A known user goes through presenter.reserve instead.
    val user = callback?.user

    LOG_D(TAG, "onItemClick | item: $item")

    // check if a user is logged in or not
    if (user == null) {
      // not logged in so treat it as a guest booking flow
      callback?.goToBooking(
        ReserveConfirmResponseViewModel(
          null,
          prepopulatedLocation.siteId,
          timeSlot.dateTime,
          prepopulatedLocation.siteName as String,
          prepopulatedLocation.address1,
          prepopulatedLocation.address2,
          prepopulatedLocation.suburb,
          prepopulatedLocation.city,
          timeSlot.bloodType,
          true,
          null,
          0.0,
          0.0,
          "Centre"
        )
      )
    } else {
      // create a booking request
      presenter.reserve(
        ReserveConfirmRequestModel(
          timeSlot.dateTime,
          prepopulatedLocation.siteId,
          timeSlot.bloodType,
          null,
          rescheduleAppointment?.appointmentID
        )
      )
    }
  }

  override fun onAvailabilityEdgeReached(
    edge: AvailabilityEdge
  ) {
    // Reaching an edge is only logged; no further slots are loaded.
    LOG_D(TAG, "onPlaceholderSideReached | side: $edge")
  }
  //endregion

  //region Donation Type Conversion
  private fun getConvertedBloodTypeMapping(): Map<String, String> {
    // The map is rebuilt from string resources on each call. PLATELETS is included, although this
    // file asks only for WHOLE BLOOD and PLASMA.
    return mapOf(
      Pair("WHOLE BLOOD", resources.getString(R.string.blood_type_conversion_whole_blood)),
      Pair("PLASMA", resources.getString(R.string.blood_type_conversion_plasma)),
      Pair("PLATELETS", resources.getString(R.string.blood_type_conversion_platelet))
    )
  }

  private fun getConvertedDonationType(donationType: String): String {
    val convertedDonationType = getConvertedBloodTypeMapping()[donationType]

    // An unmapped type gives an empty string, which then appears blank in the note text.
    return convertedDonationType ?: ""
  }
  //endregion

  //region Appointment Duration for Donation Type
  private fun getAppointmentDurationForDonationType(donationType: String): Int {
    val appointmentDurationMapping = mapOf(
      Pair(
        "WHOLE BLOOD",
        resources.getInteger(R.integer.appointment_duration_whole_blood)
      ),
      Pair(
        "PLASMA",
        resources.getInteger(R.integer.appointment_duration_plasma)
      ),
      Pair(
        "PLATELETS",
        resources.getInteger(R.integer.appointment_duration_platelet)
      )
    )
    // An unmapped type falls back to the plasma duration. For example, "PLATELETS" gets its own
    // value, while "OTHER" gets the plasma value.
    return appointmentDurationMapping[donationType] ?: resources.getInteger(R.integer.appointment_duration_plasma)
  }
  //endregion

  override val fragmentModule: Kodein.Module = Kodein.Module {
    // The tag "ReserveAppointmentUseCase" names this binding. Because it is bound with provider,
    // each lookup builds a new use case from the shared adapter, preferences, execution thread and
    // session.
    bind<NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>>(
      "ReserveAppointmentUseCase"
    ) with provider {
      ReserveAppointmentUseCase(
        instance<PrivateAdapter>(),
        instance<SharedPreferences>(),
        instance<ExecutionThread>(),
        instance<ClientSession>()
      )
    }
  }

  companion object {
    /**
     * TAG is used in the LOG_D calls in this fragment.
     */
    private const val TAG = "TimeSlots2Fragment"
  }
}
