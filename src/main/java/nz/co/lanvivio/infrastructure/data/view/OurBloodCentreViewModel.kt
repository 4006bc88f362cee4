/*
 * Describes a donation centre for display and carries it between Android components as a Parcel.
 * Instances come from network response models or database entities through the companion's
 * mapFromNetwork and mapFromLocal, each with a list form that keeps input order. The address parts
 * and sortOrder are private and reachable only through the derived address string, the parcel,
 * equals, hashCode and toString. writeToParcel and the Parcel constructor must keep the same
 * nine-field order.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel

class OurBloodCentreViewModel(val donationSiteId: String,
                              val donorCentreName: String?,
                              private val street1: String?,
                              private val street2: String?,
                              private val suburb: String?,
                              private val city: String?,
                              val phoneNumber: String?,
                              val websiteURL: String?,
                              private val sortOrder: Int
) : Parcelable {

    /**
     * Rebuilt on every read from the parts that are neither null nor empty: street1 as is, street2
     * and suburb after ", ", and city after a single space. For example, street1 "A", street2
     * null, suburb "C" and city "D" gives "A, C D". If street1 is empty but street2 is "B", the
     * result starts with ", B". When all parts are empty the result is an empty string.
     */
    val address: String
        get() {
            var address = ""

            if (!TextUtils.isEmpty(this.street1)) {
                address += street1
            }

            if (!TextUtils.isEmpty(this.street2)) {
                address += ", $street2"
            }

            if (!TextUtils.isEmpty(this.suburb)) {
                address += ", $suburb"
            }

            if (!TextUtils.isEmpty(this.city)) {
                address += " $city"
            }

            return address
        }

    /**
     * Reads the nine fields in writeToParcel's order. donationSiteId is the only string forced
     * non-null with !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable strings are written as they are, so readString on the other side returns null for
     * them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(donationSiteId)
        parcel.writeString(donorCentreName)
        parcel.writeString(street1)
        parcel.writeString(street2)
        parcel.writeString(suburb)
        parcel.writeString(city)
        parcel.writeString(phoneNumber)
        parcel.writeString(websiteURL)
        parcel.writeInt(sortOrder)
    }

    /**
     * Includes the private address parts and sortOrder, so two centres with the same id but
     * different addresses or ordering are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OurBloodCentreViewModel) return false

        if (donationSiteId != other.donationSiteId) return false
        if (donorCentreName != other.donorCentreName) return false
        if (street1 != other.street1) return false
        if (street2 != other.street2) return false
        if (suburb != other.suburb) return false
        if (city != other.city) return false
        if (phoneNumber != other.phoneNumber) return false
        if (websiteURL != other.websiteURL) return false
        if (sortOrder != other.sortOrder) return false

        return true
    }

    /**
     * Uses the same fields as equals, in the same order. Null strings contribute 0 and sortOrder
     * is added as its int value.
     */
    override fun hashCode(): Int {
        var result = donationSiteId.hashCode()
        result = 31 * result + (donorCentreName?.hashCode() ?: 0)
        result = 31 * result + (street1?.hashCode() ?: 0)
        result = 31 * result + (street2?.hashCode() ?: 0)
        result = 31 * result + (suburb?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (websiteURL?.hashCode() ?: 0)
        result = 31 * result + sortOrder
        return result
    }

    override fun toString(): String {
        return "OurBloodCentreViewModel(donationSiteId=$donationSiteId, donorCentreName=$donorCentreName, " +
                "street1=$street1, street2=$street2, suburb=$suburb, city=$city, phoneNumber=$phoneNumber, " +
                "websiteURL=$websiteURL, sortOrder=$sortOrder)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OurBloodCentreViewModel> {
            override fun createFromParcel(parcel: Parcel): OurBloodCentreViewModel {
                return OurBloodCentreViewModel(parcel)
            }

            override fun newArray(size: Int): Array<OurBloodCentreViewModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Keeps input order, and an empty list gives an empty ArrayList. The first item with a
         * null donationSiteID throws through the single-item mapper's !!, and in that case no
         * partial list is returned.
         */
        fun mapFromNetwork(items: List<OurBloodCentreResponseModel>): ArrayList<OurBloodCentreViewModel> {

            val ourBloodCentreViewModels: ArrayList<OurBloodCentreViewModel> = arrayListOf()

            items.forEach {
                val ourBloodCentreViewModelsViewModel = mapFromNetwork(it)
                ourBloodCentreViewModels.add(ourBloodCentreViewModelsViewModel)
            }

            return ourBloodCentreViewModels
        }

        /**
         * A null donationSiteID raises NullPointerException. Every other field is copied across
         * unchanged, nulls included.
         */
        fun mapFromNetwork(item: OurBloodCentreResponseModel): OurBloodCentreViewModel {
            return OurBloodCentreViewModel(
                donationSiteId = item.donationSiteID!!,
                donorCentreName = item.donorCentreName,
                street1 = item.street1,
                street2 = item.street2,
                suburb = item.suburb,
                city = item.city,
                phoneNumber = item.phoneNumber,
                websiteURL = item.websiteURL,
                sortOrder = item.sortOrder
            )
        }

        /**
         * Uses the same order-keeping loop as mapFromNetwork, but the single-item mapper passes
         * donationSiteGUID straight through without !!.
         */
        fun mapFromLocal(items: List<OurBloodCentreEntity>): ArrayList<OurBloodCentreViewModel> {

            val ourBloodCentreViewModels: ArrayList<OurBloodCentreViewModel> = arrayListOf()
            items.forEach {
                val ourBloodCentreViewModel = mapFromLocal(it)
                ourBloodCentreViewModels.add(ourBloodCentreViewModel)
            }

            return ourBloodCentreViewModels
        }

        /**
         * A field-for-field copy: no defaults are applied, so null address parts stay null and are
         * then skipped by the address getter.
         */
        fun mapFromLocal(item: OurBloodCentreEntity): OurBloodCentreViewModel {
            return OurBloodCentreViewModel(
                donationSiteId = item.donationSiteGUID,
                donorCentreName = item.donorCentreName,
                street1 = item.street1,
                street2 = item.street2,
                suburb = item.suburb,
                city = item.city,
                phoneNumber = item.phoneNumber,
                websiteURL = item.websiteURL,
                sortOrder = item.sortOrder
            )
        }
    }

}
