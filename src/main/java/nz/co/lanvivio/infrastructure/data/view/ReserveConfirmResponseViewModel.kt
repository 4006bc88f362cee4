/*
 * Carries one reserved or confirmed donation appointment between screens as an Android Parcelable,
 * built from either a stored AppointmentDetailsEntity or a network ReserveConfirmResponseModel
 * through the companion's mapping functions. The Parcel constructor and writeToParcel must handle
 * the fifteen fields in the same order and with the same encoding, because the CREATOR rebuilds an
 * instance by reading them back in sequence. Derived properties answer donation-type questions and
 * join the address parts for display.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel

class ReserveConfirmResponseViewModel(
        val appointmentID: String?,
        val donationSiteID: String?,
        var appointmentDateTime: String?,
        var donationSiteName: String?,
        var addressLine1: String?,
        var addressLine2: String?,
        var suburb: String?,
        var city: String?,
        val donationType: String?,
        val reserveOnly: Boolean,
        var phoneNumber: String?,
        val latitude: Double,
        val longitude: Double,
        val typeOfSite: String,
        val canReschedule: Boolean = true
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReserveConfirmResponseViewModel> = object : Parcelable.Creator<ReserveConfirmResponseViewModel> {
            override fun createFromParcel(source: Parcel): ReserveConfirmResponseViewModel = ReserveConfirmResponseViewModel(source)
            override fun newArray(size: Int): Array<ReserveConfirmResponseViewModel?> = arrayOfNulls(size)
        }

        fun mapFromLocal(item: AppointmentDetailsEntity): ReserveConfirmResponseViewModel {
            item.run {
                return ReserveConfirmResponseViewModel(appointmentGUID, donationSiteGUID, appointmentDateTime,
                                                       donationSiteName, addressLine1, addressLine2, suburb,
                                                       city, donationType, reservedOnly, phoneNumber,
                                                       latitude.toDouble(), longitude.toDouble(), typeOfSite, isCanReschedule)
            }
        }


        /**
         * Maps each entity in order through the single-item overload, so an empty list yields an
         * empty result.
         */
        fun mapFromLocal(items: List<AppointmentDetailsEntity>): ArrayList<ReserveConfirmResponseViewModel> = items.map {
            ReserveConfirmResponseViewModel.mapFromLocal(it)
        } as ArrayList<ReserveConfirmResponseViewModel>

        /**
         * Uses the same field mapping as fromReserveConfirmResponseModel, taking each value from
         * the network model unchanged.
         */
        fun mapFromLocal(item: ReserveConfirmResponseModel): ReserveConfirmResponseViewModel {
            item.run {
                return ReserveConfirmResponseViewModel(appointmentID, donationSiteID, appointmentDateTime, donationSiteName, addressLine1,
                                                       addressLine2, suburb, city, donationType, reserveOnly, phoneNumber, latitude, longitude,
                                                       typeOfSite, canReschedule)
            }
        }

        fun fromReserveConfirmResponseModel(item: ReserveConfirmResponseModel): ReserveConfirmResponseViewModel {
            item.run {
                return ReserveConfirmResponseViewModel(appointmentID, donationSiteID, appointmentDateTime, donationSiteName, addressLine1,
                                                       addressLine2, suburb, city, donationType, reserveOnly, phoneNumber, latitude, longitude,
                                                       typeOfSite, canReschedule)
            }
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Booleans come back from ints,
     * where any nonzero value means true. typeOfSite is asserted non-null with !!.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                                       source.readString(), source.readString(), source.readString(), source.readString(), source.readInt() != 0,
                                       source.readString(), source.readDouble(), source.readDouble(), source.readString()!!, source.readInt() != 0)

    val isTherapeutic: Boolean get() {
        // Case-sensitive substring test, so any type containing THERAPEUTIC matches, and a null
        // donationType gives false.
        return donationType?.contains("THERAPEUTIC") ?: false
    }

    val isPlatelet: Boolean get() {
        // Exact, case-sensitive match, and a null donationType gives false.
        return donationType.equals("PLATELETS")
    }

    val address: String get() {
        var address = ""
        address += if (TextUtils.isEmpty(addressLine1)) {
            ""
        } else {
            addressLine1
        }

        address += if (TextUtils.isEmpty(addressLine2)) {
            ""
        } else {
            ", $addressLine2"
        }

        address += if (TextUtils.isEmpty(suburb)) {
            ""
        } else {
            ", $suburb"
        }

        address += if (TextUtils.isEmpty(city)) {
            ""
        } else {
            ", $city"
        }

        return address
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(appointmentID)
        writeString(donationSiteID)
        writeString(appointmentDateTime)
        writeString(donationSiteName)
        writeString(addressLine1)
        writeString(addressLine2)
        writeString(suburb)
        writeString(city)
        writeString(donationType)
        // Booleans are written as 1 or 0 because the Parcel constructor reads them back with
        // readInt.
        writeInt((if (reserveOnly) 1 else 0).toInt())
        writeString(phoneNumber)
        writeDouble(latitude)
        writeDouble(longitude)
        writeString(typeOfSite)
        writeInt((if (canReschedule) 1 else 0).toInt())
    }
}
