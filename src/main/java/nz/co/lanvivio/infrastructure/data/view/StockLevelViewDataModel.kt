/*
 * Holds one blood type's stock level and day count as a Parcelable data class. The fields go into
 * the parcel as int, string, int, and the Parcel constructor reads them back in that order.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

data class StockLevelViewDataModel(
        val numberOfDays: Int,
        val bloodType: String,
        val currentStockLevel: Int
    ) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StockLevelViewDataModel> = object : Parcelable.Creator<StockLevelViewDataModel> {
            override fun createFromParcel(source: Parcel): StockLevelViewDataModel = StockLevelViewDataModel(source)
            override fun newArray(size: Int): Array<StockLevelViewDataModel?> = arrayOfNulls(size)
        }
    }

    /**
     * readString()!! throws if bloodType was written as null.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString()!!, source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(numberOfDays)
        writeString(bloodType)
        writeInt(currentStockLevel)
    }
}
