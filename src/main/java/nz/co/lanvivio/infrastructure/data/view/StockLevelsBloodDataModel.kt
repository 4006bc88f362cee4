/*
 * Bundles a list of StockLevelViewDataModel items as a Parcelable so the whole set travels in one
 * Parcel, with each item written inline through its own writeToParcel.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

data class StockLevelsBloodDataModel(
        val stockLevels: List<StockLevelViewDataModel>
    )  : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StockLevelsBloodDataModel> = object : Parcelable.Creator<StockLevelsBloodDataModel> {
            override fun createFromParcel(source: Parcel): StockLevelsBloodDataModel = StockLevelsBloodDataModel(source)
            override fun newArray(size: Int): Array<StockLevelsBloodDataModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The size lets the reader's List(size) call consume exactly that many items, and an empty
        // list writes 0 and reads back as an empty list.
        writeInt(stockLevels.size)
        stockLevels.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    // Count first, then each stock level in order
    constructor(source: Parcel) : this(List(source.readInt()) { StockLevelViewDataModel.CREATOR.createFromParcel(source) })
}
