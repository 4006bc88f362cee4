/*
 * Combines the blood and plasma stock-level models into one Parcelable by writing each child into
 * the same Parcel back to back, with no separator or length, and then rebuilding them in that
 * order.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

data class StockLevelsViewModel(
    val stockLevelsBloodDataModel: StockLevelsBloodDataModel,
    val stockLevelsPlasmaDataModel: StockLevelsPlasmaDataModel
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        stockLevelsBloodDataModel.writeToParcel(out, flags)
        stockLevelsPlasmaDataModel.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StockLevelsViewModel> {
            // Blood must be read before plasma, as in writeToParcel, because each child CREATOR
            // consumes its own fields from the shared parcel position.
            override fun createFromParcel(parcel: Parcel) = StockLevelsViewModel(
                StockLevelsBloodDataModel.CREATOR.createFromParcel(parcel),
                StockLevelsPlasmaDataModel.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<StockLevelsViewModel>(size)
        }
    }
}
