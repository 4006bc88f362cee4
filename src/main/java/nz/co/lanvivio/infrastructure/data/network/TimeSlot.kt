package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

/**
 * The Time Slot Container Class
 */
data class TimeSlot(
  @SerializedName("dateTime")
  val dateTime: String? = null,

  @SerializedName("available")
  val available: Int = 0,

  @SerializedName("bloodType")
  val bloodType: String? = null,

  @SerializedName("canDonate")
  val canDonate: Boolean = false
)
