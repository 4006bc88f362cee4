/*
 * Carries one donor centre's name, address, phone and website as Gson reads them from JSON;
 * sortOrder, an Int, is the only field declared non-nullable, and every text field may be null.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class OurBloodCentreResponseModel(
    @SerializedName("city") val city: String?,
    @SerializedName("donationSiteID") val donationSiteID: String?,
    @SerializedName("donorCentreName") val donorCentreName: String?,
    @SerializedName("phoneNumber") val phoneNumber: String?,
    @SerializedName("sortOrder") val sortOrder: Int,
    @SerializedName("street1") val street1: String?,
    @SerializedName("street2") val street2: String?,
    @SerializedName("suburb") val suburb: String?,
    @SerializedName("websiteURL") val websiteURL: String?
)
