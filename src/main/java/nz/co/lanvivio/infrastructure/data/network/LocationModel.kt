/*
 * Gson-mapped donation site with identifiers, address parts, region and regionOrder, coordinates,
 * site and donation types, and the list of AvailableDateModel entries for the site. Every setter
 * is private, so no code outside the class can change a field. equals, hashCode and toString cover
 * all fifteen fields, and the date list takes part through AvailableDateModel's own value
 * equality.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class LocationModel {

    /**
     * A lateinit property, like availableDates. If the JSON lacks it, reading it or calling
     * equals, hashCode or toString throws UninitializedPropertyAccessException.
     */
    @SerializedName("siteId")
    lateinit var siteId: String
        private set

    /**
     * It is private with no getter, so only equals, hashCode and toString read it.
     */
    @SerializedName("siteCode")
    private var siteCode: String? = null

    @SerializedName("siteName")
    var siteName: String? = null
        private set

    @SerializedName("city")
    var city: String? = null
        private set

    @SerializedName("postCode")
    var postCode: String? = null
        private set

    @SerializedName("address1")
    var address1: String? = null
        private set

    @SerializedName("regionOrder")
    var regionOrder: Int = 0
        private set

    @SerializedName("address2")
    var address2: String? = null
        private set

    @SerializedName("region")
    var region: String? = null
        private set

    /**
     * Both coordinates default to 0.0 when their key is missing, so a real 0.0 cannot be told
     * apart from a missing value.
     */
    @SerializedName("latitude")
    var latitude: Double = 0.0
        private set

    @SerializedName("longitude")
    var longitude: Double = 0.0
        private set

    @SerializedName("availableDates")
    lateinit var availableDates: ArrayList<AvailableDateModel>
        private set

    @SerializedName("typeOfSite")
    var typeOfSite: String? = null
        private set

    @SerializedName("suburb")
    var suburb: String? = null
        private set

    @SerializedName("bloodDonationType")
    var bloodDonationType: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocationModel) return false

        if (siteId != other.siteId) return false
        if (siteCode != other.siteCode) return false
        if (siteName != other.siteName) return false
        if (city != other.city) return false
        if (postCode != other.postCode) return false
        if (address1 != other.address1) return false
        if (regionOrder != other.regionOrder) return false
        if (address2 != other.address2) return false
        if (region != other.region) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        // List equality needs the same size and pairwise AvailableDateModel.equals, in order.
        if (availableDates != other.availableDates) return false
        if (typeOfSite != other.typeOfSite) return false
        if (suburb != other.suburb) return false
        if (bloodDonationType != other.bloodDonationType) return false

        return true
    }

    /**
     * Nullable strings count as 0, regionOrder is added unchanged and each coordinate adds its
     * Double.hashCode. A site whose nullable fields are all null still gets a hash from siteId,
     * regionOrder, latitude, longitude and availableDates.
     */
    override fun hashCode(): Int {
        var result = siteId.hashCode()
        result = 31 * result + (siteCode?.hashCode() ?: 0)
        result = 31 * result + (siteName?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (postCode?.hashCode() ?: 0)
        result = 31 * result + (address1?.hashCode() ?: 0)
        result = 31 * result + regionOrder
        result = 31 * result + (address2?.hashCode() ?: 0)
        result = 31 * result + (region?.hashCode() ?: 0)
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + availableDates.hashCode()
        result = 31 * result + (typeOfSite?.hashCode() ?: 0)
        result = 31 * result + (suburb?.hashCode() ?: 0)
        result = 31 * result + (bloodDonationType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LocationModel(siteId=$siteId, siteCode=$siteCode, siteName=$siteName, city=$city, postCode=$postCode, address1=$address1, regionOrder=$regionOrder, address2=$address2, region=$region, latitude=$latitude, longitude=$longitude, availableDates=$availableDates, typeOfSite=$typeOfSite, suburb=$suburb, bloodDonationType=$bloodDonationType)"
    }
}
