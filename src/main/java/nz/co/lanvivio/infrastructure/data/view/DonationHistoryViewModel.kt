/*
 * Represents one past donation, built either from a network response or from a stored
 * DonationHistoryEntity, and passed between Android components as a Parcelable. Every field is a
 * nullable String, so mapping and parcel reading accept missing values. The parcel constructor
 * must read the eight strings in the same order writeToParcel writes them. Both equals and
 * hashCode cover all eight fields, including the private address ones.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity
import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel

/**
 * Donation History view model
 */
data class DonationHistoryViewModel(val donationHistoryId: String?,
                                    val donationSiteName: String?,
                                    val donationDate: String?,
                                    private val address1: String?,
                                    private val address2: String?,
                                    private val suburb: String?,
                                    private val city: String?,
                                    val donationType: String?
): Parcelable
{

    companion object
    {
        // Copies each response into a new list in order. It takes an ArrayList, unlike the local
        // mapper, which accepts any List.
        fun mapFromNetwork(items: ArrayList<DonationHistoryResponseModel>): ArrayList<DonationHistoryViewModel>
        {
            val viewModels: ArrayList<DonationHistoryViewModel> = arrayListOf()

            for (item in items)
            {
                viewModels.add(mapFromNetwork(item))
            }

            return viewModels
        }

        fun mapFromNetwork(item: DonationHistoryResponseModel): DonationHistoryViewModel
        {
            // Fields are copied one to one under the same names, so the address parts stay
            // separate rather than being joined.
            return DonationHistoryViewModel(
                item.donationHistoryId,
                item.donationSiteName,
                item.donationDate,
                item.address1,
                item.address2,
                item.suburb,
                item.city,
                item.donationType
            )
        }

        fun mapFromLocal(items: List<DonationHistoryEntity>): ArrayList<DonationHistoryViewModel>
        {
            val viewModels: ArrayList<DonationHistoryViewModel> = arrayListOf()

            for (item in items)
            {
                viewModels.add(mapFromLocal(item))
            }

            return viewModels
        }

        fun mapFromLocal(item: DonationHistoryEntity): DonationHistoryViewModel
        {
            // The entity's donationHistoryGUID fills donationHistoryId, and the other seven fields
            // keep their names.
            return DonationHistoryViewModel(
                item.donationHistoryGUID,
                item.donationSiteName,
                item.donationDate,
                item.address1,
                item.address2,
                item.suburb,
                item.city,
                item.donationType
            )
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DonationHistoryViewModel>
        {
            override fun createFromParcel(parcel: Parcel): DonationHistoryViewModel
            {
                return DonationHistoryViewModel(parcel)
            }

            override fun newArray(size: Int): Array<DonationHistoryViewModel?>
            {
                return arrayOfNulls(size)
            }
        }
    }

    // There is no !! here, because each readString result may be null, matching the nullable
    // properties.
    constructor(parcel: Parcel) :
            this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

    // The write order is id, site name, date, address1, address2, suburb, city, then type, and the
    // constructor above reads them back in that order. Swapping two writes would silently swap the
    // two fields on the receiving side.
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeString(donationHistoryId)
        parcel.writeString(donationSiteName)
        parcel.writeString(donationDate)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(suburb)
        parcel.writeString(city)
        parcel.writeString(donationType)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    // Two instances are equal when all eight fields match, with null matching null. The identity
    // check returns true at once, and any other type gives false.
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is DonationHistoryViewModel) return false

        if (donationHistoryId != other.donationHistoryId) return false
        if (donationSiteName != other.donationSiteName) return false
        if (donationDate != other.donationDate) return false
        if (address1 != other.address1) return false
        if (address2 != other.address2) return false
        if (suburb != other.suburb) return false
        if (city != other.city) return false
        if (donationType != other.donationType) return false

        return true
    }

    override fun hashCode(): Int
    {
        // Each step multiplies by 31 and adds the next field's hash, with null counting as 0. For
        // example, if all fields are null the result is 0, and if only donationType is set the
        // result is just its hash.
        var result = donationHistoryId?.hashCode() ?: 0
        result = 31 * result + (donationSiteName?.hashCode() ?: 0)
        result = 31 * result + (donationDate?.hashCode() ?: 0)
        result = 31 * result + (address1?.hashCode() ?: 0)
        result = 31 * result + (address2?.hashCode() ?: 0)
        result = 31 * result + (suburb?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (donationType?.hashCode() ?: 0)
        return result
    }

}
