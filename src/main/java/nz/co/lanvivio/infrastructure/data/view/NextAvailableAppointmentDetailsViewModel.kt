/*
 * Packs an optional ReserveConfirmResponseViewModel and a site id into an Android Parcel and
 * rebuilds them from it. writeToParcel and the Parcel constructor must keep the same order: a
 * presence flag, then the nested payload only when the flag is 1, then siteId. CREATOR is the hook
 * Android calls to rebuild an instance.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable

class NextAvailableAppointmentDetailsViewModel(
    val reserveConfirmResponseViewModel: ReserveConfirmResponseViewModel?,
    val siteId: String
) : Parcelable {

    // A leading int flag marks whether the nested view model is present
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else ReserveConfirmResponseViewModel.CREATOR.createFromParcel(parcel),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (reserveConfirmResponseViewModel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            reserveConfirmResponseViewModel.writeToParcel(parcel, flags)
        }
        // siteId comes after the nested payload, so adding a field between them means changing the
        // constructor's read order as well.
        parcel.writeString(siteId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<NextAvailableAppointmentDetailsViewModel> {
            override fun createFromParcel(parcel: Parcel): NextAvailableAppointmentDetailsViewModel {
                return NextAvailableAppointmentDetailsViewModel(parcel)
            }

            override fun newArray(size: Int): Array<NextAvailableAppointmentDetailsViewModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
