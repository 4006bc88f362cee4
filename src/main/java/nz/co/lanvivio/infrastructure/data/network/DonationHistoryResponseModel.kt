/*
 * Holds one donation history entry from the JSON: its id, date, donation type, site name and
 * address parts. Each field is a nullable read-only property that stays null when its key is
 * missing.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class DonationHistoryResponseModel {

    @SerializedName("address1")
    val address1: String? = null

    @SerializedName("address2")
    val address2: String? = null

    @SerializedName("city")
    val city: String? = null

    @SerializedName("donationDate")
    val donationDate: String? = null

    @SerializedName("donationHistoryId")
    val donationHistoryId: String? = null

    @SerializedName("donationSiteName")
    val donationSiteName: String? = null

    @SerializedName("donationType")
    val donationType: String? = null

    @SerializedName("suburb")
    val suburb: String? = null

}
