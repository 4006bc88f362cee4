/*
 * Gson-mapped milestone with a title, type, dates, achieved flag, locked and unlocked
 * descriptions, colour, and image and selfie-frame URLs with their thumbnails, plus nested data.
 * Every setter is private, and the class keeps the default identity-based equals and hashCode.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class MilestoneResponseModel {
    @SerializedName("title")
    var title: String? = null
        private set

    @SerializedName("milestoneType")
    var milestoneType: String? = null
        private set

    @SerializedName("lastModifiedDate")
    var lastModifiedDate: String? = null
        private set

    @SerializedName("selfieFrameUrl")
    var selfieFrameUrl: String? = null
        private set

    @SerializedName("selfieFrameThumbnailUrl")
    var selfieFrameThumbnailUrl: String? = null
        private set

    /**
     * Defaults to false when the key is missing, while every other field defaults to null.
     */
    @SerializedName("isAchieved")
    var isAchieved: Boolean = false
        private set

    @SerializedName("milestoneImageUrl")
    var milestoneImageUrl: String? = null
        private set

    @SerializedName("milestoneThumbnailUrl")
    var milestoneThumbnailUrl: String? = null
        private set

    @SerializedName("achievedDate")
    var achievedDate: String? = null
        private set

    @SerializedName("unlockedDescription")
    var unlockedDescription: String? = null
        private set

    @SerializedName("lockedDescription")
    var lockedDescription: String? = null
        private set

    @SerializedName("colour")
    var colour: String? = null
        private set

    /**
     * A nested object whose goal carries the donation counts.
     */
    @SerializedName("data")
    var data: MilestoneDataResponseModel? = null
        private set
}
