/*
 * Gson-mapped campaign with an id, title, status, order, image URL, subtitle, optional link and a
 * private fileName. Every setter is private, so no code outside the class can assign a field.
 * equals, hashCode and toString cover all eight fields, fileName included, so two campaigns are
 * equal only when every field matches.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class CampaignModel {

    /**
     * A lateinit property: reading it before Gson fills it throws
     * UninitializedPropertyAccessException. That includes reads through equals, hashCode or
     * toString, so the JSON must carry campaignId and every other lateinit field.
     */
    @SerializedName("campaignId")
    lateinit var campaignId: String
        private set

    @SerializedName("campaignTitle")
    lateinit var campaignTitle: String
        private set

    @SerializedName("campaignStatus")
    var campaignStatus: Boolean = false
        private set

    @SerializedName("campaignOrder")
    var campaignOrder: Int = 0
        private set

    /**
     * It has no public getter, so only equals, hashCode and toString read it.
     */
    @SerializedName("fileName")
    private lateinit var fileName: String

    @SerializedName("campaignImageUrl")
    lateinit var campaignImageUrl: String
        private set

    @SerializedName("campaignSubtitle")
    lateinit var campaignSubtitle: String
        private set

    @SerializedName("campaignUrl")
    var campaignUrl: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CampaignModel) return false

        if (campaignId != other.campaignId) return false
        if (campaignTitle != other.campaignTitle) return false
        if (campaignStatus != other.campaignStatus) return false
        if (campaignOrder != other.campaignOrder) return false
        if (fileName != other.fileName) return false
        if (campaignImageUrl != other.campaignImageUrl) return false
        if (campaignSubtitle != other.campaignSubtitle) return false
        if (campaignUrl != other.campaignUrl) return false

        return true
    }

    /**
     * campaignStatus adds 1 for true and 0 for false, and campaignOrder is added unchanged, so
     * order 3 adds 3 at its step. The running Int wraps on overflow.
     */
    override fun hashCode(): Int {
        var result = campaignId.hashCode()
        result = 31 * result + campaignTitle.hashCode()
        result = 31 * result + (if (campaignStatus) 1 else 0)
        result = 31 * result + campaignOrder
        result = 31 * result + fileName.hashCode()
        result = 31 * result + campaignImageUrl.hashCode()
        result = 31 * result + campaignSubtitle.hashCode()
        result = 31 * result + (campaignUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CampaignModel(campaignId=$campaignId, campaignTitle=$campaignTitle, campaignStatus=$campaignStatus, campaignOrder=$campaignOrder, fileName=$fileName, campaignImageUrl=$campaignImageUrl, campaignSubtitle=$campaignSubtitle, campaignUrl=$campaignUrl)"
    }
}
