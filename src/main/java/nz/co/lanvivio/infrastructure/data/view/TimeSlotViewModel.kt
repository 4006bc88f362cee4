/*
 * Represents one donation time slot and makes it Parcelable; the companion converts network
 * TimeSlot objects into this model one at a time or as a list.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

import nz.co.lanvivio.infrastructure.data.network.TimeSlot

data class TimeSlotViewModel(
    val dateTime: String,
    val available: Int,
    val bloodType: String,
    val canDonate: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(dateTime)
        writeInt(available)
        writeString(bloodType)
        // canDonate is stored as an int, 1 for true and 0 for false, and createFromParcel treats
        // any nonzero value as true.
        writeInt(if (canDonate) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TimeSlotViewModel> {
            override fun createFromParcel(parcel: Parcel) = TimeSlotViewModel(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )
            override fun newArray(size: Int) = arrayOfNulls<TimeSlotViewModel>(size)
        }

        fun mapFromNetwork(items: List<TimeSlot>): ArrayList<TimeSlotViewModel> {
            return items.mapTo(ArrayList(items.size)) { mapFromNetwork(it) }
        }

        fun mapFromNetwork(item: TimeSlot): TimeSlotViewModel {
            // dateTime and bloodType are forced non-null with !!, so a network slot missing either
            // one throws NullPointerException; available and canDonate are copied as they are.
            return TimeSlotViewModel(
                dateTime = item.dateTime!!,
                available = item.available,
                bloodType = item.bloodType!!,
                canDonate = item.canDonate
            )
        }
    }
}
