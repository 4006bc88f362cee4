/*
 * Holds a donation site's details for display. Instances are built from a database LocationEntity
 * by mapFromLocal and passed between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the sixteen fields in the same order and with the same
 * types, or values land in the wrong properties. The address getter joins the street, suburb and
 * city parts into one line.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.util.ArrayList
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.utils.getRanges

data class LocationViewModel(
        val siteId: String,
        private val siteCode: String?,
        val siteName: String?,
        var city: String?,
        private val postCode: String?,
        val address1: String?,
        var suburb: String?,
        private val regionOrder: Int,
        val address2: String?,
        var region: String?,
        val latitude: Double,
        val longitude: Double,
        val availableDates: String?,
        val typeOfSite: String?,
        var distance: Float,
        val bloodDonationType: String
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. siteId and bloodDonationType
     * use !!, so a parcel holding null in either slot throws instead of building an instance.
     */
    private constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readDouble(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            source.readFloat(),
            source.readString()!!
    )

    /**
     * Appends each non-empty part with a comma separator and skips null or empty parts; for
     * example, address1 "A1", empty address2, suburb "S" and city "C" give "A1, S, C".
     */
    val address: String get() {
        var address = ""

        if (!TextUtils.isEmpty(this.address1)) {
            address += this.address1
        }
        if (!TextUtils.isEmpty(this.address2)) {
            address += ", $address2"
        }
        if (!TextUtils.isEmpty(this.suburb)) {
            address += ", $suburb"
        }
        if (!TextUtils.isEmpty(this.city)) {
            address += ", $city"
        }

        return address
    }

    /**
     * Any field added to the class must be written here and read in the constructor at the same
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(siteId)
            writeString(siteCode)
            writeString(siteName)
            writeString(city)
            writeString(postCode)
            writeString(address1)
            writeString(suburb)
            writeInt(regionOrder)
            writeString(address2)
            writeString(region)
            writeDouble(latitude)
            writeDouble(longitude)
            writeString(availableDates)
            writeString(typeOfSite)
            writeFloat(distance)
            writeString(bloodDonationType)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationViewModel> = object : Parcelable.Creator<LocationViewModel> {
            // The platform uses this to recreate instances from parcels, and it delegates to the
            // private constructor.
            override fun createFromParcel(source: Parcel): LocationViewModel = LocationViewModel(source)
            override fun newArray(size: Int): Array<LocationViewModel?> = arrayOfNulls(size)
        }

        /**
         * Copies entity fields one to one with a few exceptions: regionOrder is converted with
         * toInt, availableDates comes from getRanges, and distance starts at -1 and can be
         * reassigned later because it is a var. A null bloodDonationType becomes an empty string
         * to fit the non-null property.
         */
        fun mapFromLocal(item: LocationEntity): LocationViewModel {
            return LocationViewModel(
                    siteId = item.siteGUID,
                    siteCode = item.siteCode,
                    siteName = item.siteName,
                    city = item.city,
                    postCode = item.postCode,
                    address1 = item.address1,
                    suburb = item.suburb,
                    regionOrder = item.regionOrder.toInt(),
                    address2 = item.address2,
                    region = item.region,
                    latitude = item.latitude,
                    longitude = item.longitude,
                    availableDates = item.getRanges(),
                    typeOfSite = item.typeOfSite,
                    distance = -1f,
                    bloodDonationType = item.bloodDonationType ?: ""
            )
        }

        /**
         * Maps each entity in input order into a list presized to the input; an empty input gives
         * an empty list.
         */
        fun mapFromLocal(items: List<LocationEntity>): ArrayList<LocationViewModel> {
            val locations = ArrayList<LocationViewModel>(items.size)
            items.forEach {
                locations.add(LocationViewModel.mapFromLocal(it))
            }
            return locations
        }
    }
}
