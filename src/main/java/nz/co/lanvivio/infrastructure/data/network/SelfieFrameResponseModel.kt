/*
 * Describes one selfie frame image as Gson reads it from JSON: title, full and thumbnail URLs,
 * MIME type, and created and modified dates, all as nullable strings.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class SelfieFrameResponseModel(
    @SerializedName("createdDate") val createdDate: String?,
    @SerializedName("lastModifiedDate") val lastModifiedDate: String?,
    @SerializedName("mimeType") val mimeType: String?,
    @SerializedName("selfieFrameThumbnailUrl") val selfieFrameThumbnailUrl: String?,
    @SerializedName("selfieFrameTitle") val selfieFrameTitle: String?,
    @SerializedName("selfieFrameUrl") val selfieFrameUrl: String?
)
