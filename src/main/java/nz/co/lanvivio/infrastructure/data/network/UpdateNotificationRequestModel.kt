package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

/**
 * The container class for updating the notification data.
 */
data class UpdateNotificationRequestModel(
  @SerializedName("notificationCentreID")
  private val notificationCentreId: String,

  @SerializedName("viewed")
  private val viewed: Boolean
)
