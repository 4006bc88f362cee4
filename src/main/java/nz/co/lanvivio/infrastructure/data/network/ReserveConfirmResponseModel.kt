/*
 * Holds a confirmed or reserved appointment as Gson reads it, and lets it pass between Android
 * components as a Parcelable. A Parcel stores no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and with the same types. Booleans
 * travel as one byte, 1 for true and 0 for false.
 */
package nz.co.lanvivio.infrastructure.data.network

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ReserveConfirmResponseModel(
    @SerializedName("appointmentId") val appointmentID: String?,
    @SerializedName("donationSiteId") val donationSiteID: String?,
    @SerializedName("appointmentDateTime") val appointmentDateTime: String?,
    @SerializedName("donationSiteName") val donationSiteName: String?,
    @SerializedName("addressLine1") val addressLine1: String?,
    @SerializedName("addressLine2") val addressLine2: String?,
    @SerializedName("suburb") val suburb: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("donationType") val donationType: String?,
    @SerializedName("reserveOnly") val reserveOnly: Boolean,
    @SerializedName("phoneNumber") val phoneNumber: String?,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("typeOfSite") val typeOfSite: String,
    @SerializedName("canReschedule") val canReschedule: Boolean
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them, so adding or moving a field in one
     * but not the other shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appointmentID)
        parcel.writeString(donationSiteID)
        parcel.writeString(appointmentDateTime)
        parcel.writeString(donationSiteName)
        parcel.writeString(addressLine1)
        parcel.writeString(addressLine2)
        parcel.writeString(suburb)
        parcel.writeString(city)
        parcel.writeString(donationType)
        // Written as 1 or 0 so that the reader's != 0 test gives back true or false.
        parcel.writeByte(if (reserveOnly) 1 else 0)
        parcel.writeString(phoneNumber)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(typeOfSite)
        parcel.writeByte(if (canReschedule) 1 else 0)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Kotlin emits the static CREATOR field that Android looks up to rebuild
     * instances. newArray returns an all-null array for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<ReserveConfirmResponseModel> {
        override fun createFromParcel(parcel: Parcel): ReserveConfirmResponseModel {
            return ReserveConfirmResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<ReserveConfirmResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
