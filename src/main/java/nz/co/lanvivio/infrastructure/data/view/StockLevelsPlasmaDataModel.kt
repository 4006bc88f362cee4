/*
 * Holds the plasma stock-level figures, three date strings plus current and target levels, and
 * flattens them into an Android Parcel and back.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

data class StockLevelsPlasmaDataModel(
    val startDate: String,
    val currentDate: String,
    val endDate: String,
    val currentStockLevel: Int,
    val targetStockLevel: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here is the wire format, and createFromParcel must read the five values in this
     * exact sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(startDate)
        writeString(currentDate)
        writeString(endDate)
        writeInt(currentStockLevel)
        writeInt(targetStockLevel)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StockLevelsPlasmaDataModel> {
            // Each !! throws if a string reads back null, which parcels from writeToParcel never
            // produce because all three strings are non-null.
            override fun createFromParcel(parcel: Parcel) = StockLevelsPlasmaDataModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<StockLevelsPlasmaDataModel>(size)
        }
    }
}
