package nz.co.lanvivio.infrastructure.data.network

/**
 * The model class that holds the appointment reservation request data.
 */
data class UpdateAccountAndBookAppointmentRequestModel(
  val reserveConfirmRequestModel: ReserveConfirmRequestModel,
  val isHearingAssistanceRequired: Boolean
)
