/*
 * Carries a team's identifier, optional name and address parts, and its membership and donation
 * totals, and makes them Parcelable. The companion maps database TeamEntity rows into this model
 * either singly or as a list. The CREATOR rebuilds an instance from a Parcel written by
 * writeToParcel.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity

data class TeamViewModel(
    val donationGroupId: String,
    val teamRedName: String?,
    private val street1: String?,
    private var street2: String?,
    private val suburb: String?,
    private val city: String?,
    private val region: String?,
    val totalMembers: Int,
    val totalWholeBlood: Int,
    val totalPlasma: Int,
    val totalPlatelet: Int,
    val livesSaved: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Twelve values go out in a fixed order, seven strings and then five ints; writeString accepts
     * null, so the nullable name and address fields survive the round trip.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(donationGroupId)
        writeString(teamRedName)
        writeString(street1)
        writeString(street2)
        writeString(suburb)
        writeString(city)
        writeString(region)
        writeInt(totalMembers)
        writeInt(totalWholeBlood)
        writeInt(totalPlasma)
        writeInt(totalPlatelet)
        writeInt(livesSaved)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TeamViewModel> {
            // Only the first string is forced non-null because donationGroupId is the only
            // non-nullable string, and the remaining six stay nullable as written.
            override fun createFromParcel(parcel: Parcel) = TeamViewModel(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
            override fun newArray(size: Int) = arrayOfNulls<TeamViewModel>(size)
        }

        fun mapFromLocal(items: List<TeamEntity>): ArrayList<TeamViewModel> {
            // Presizes the ArrayList to the input size and maps each entity through the
            // single-item overload, so an empty list yields an empty ArrayList.
            return items.mapTo(ArrayList(items.size)) { mapFromLocal(it) }
        }

        fun mapFromLocal(item: TeamEntity): TeamViewModel {
            // Address fields copy across as nullable, but each count uses !!, so an entity with
            // any null total throws NullPointerException instead of producing a model.
            return TeamViewModel(
                donationGroupId = item.donationGroupGUID,
                teamRedName = item.teamRedName,
                street1 = item.street1,
                street2 = item.street2,
                suburb = item.suburb,
                city = item.city,
                region = item.region,
                totalMembers = item.totalMembers!!,
                totalWholeBlood = item.totalWholeBlood!!,
                totalPlasma = item.totalPlasma!!,
                totalPlatelet = item.totalPlatelet!!,
                livesSaved = item.livesSaved!!
            )
        }
    }
}
