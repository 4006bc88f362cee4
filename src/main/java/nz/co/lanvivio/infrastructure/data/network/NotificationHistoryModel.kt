/*
 * Holds one notification-history entry as Gson reads it from JSON, with @SerializedName binding
 * each property to its wire key, so names such as notificationCentreID map to camel-case ids. Only
 * the centre id, type id and viewed flag are declared non-nullable; every other field may be null.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

data class NotificationHistoryModel(
    @SerializedName("notificationCentreID") val notificationCentreId: String,
    @SerializedName("notificationDate") val notificationDate: String?,
    @SerializedName("notificationTypeID") val notificationTypeId: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("appNavigateTo") val appNavigateTo: String?,
    @SerializedName("appointmentID") val appointmentId: String?,
    @SerializedName("donationSiteID") val donationSiteId: String?,
    @SerializedName("viewed") val viewed: Boolean,
    @SerializedName("webNavigateTo") val webNavigateTo: String?,
    @SerializedName("milestoneImageUrl") val milestoneImageUrl: String?,
    @SerializedName("milestoneThumbnailUrl") val milestoneThumbnailUrl: String?
)
