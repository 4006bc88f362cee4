/*
 * Wraps a selfie frame's identifier, title, MIME type and dates as a Parcelable, built from stored
 * SelfieFrameEntity rows by the companion mappers. The identifier is nested inline at the start of
 * the parcel and followed by four strings, and the Parcel constructor reads them back in that same
 * order.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import kotlinx.parcelize.parcelableCreator

class SelfieFrameResponseViewModel(
        val selfieFrameIdentifier: SelfieFrameIdentifier,
        val selfieFrameTitle: String,
        val mimeType: String,
        val createdDate: String,
        val lastModifiedDate: String
) : Parcelable {

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<SelfieFrameResponseViewModel> {
            override fun createFromParcel(source: Parcel): SelfieFrameResponseViewModel = SelfieFrameResponseViewModel(source)
            override fun newArray(size: Int): Array<SelfieFrameResponseViewModel?> = arrayOfNulls(size)
        }

        fun mapFromLocal(item: SelfieFrameEntity): SelfieFrameResponseViewModel {
            item.run {
                // Builds the identifier from the entity's frame URL and thumbnail URL; the other
                // fields copy across unchanged.
                return SelfieFrameResponseViewModel(SelfieFrameIdentifier(selfieFrameUrl, selfieFrameThumbnailUrl), selfieFrameTitle,
                                                    mimeType, createdDate, lastModifiedDate)
            }
        }

        fun mapFromLocal(items: List<SelfieFrameEntity>): ArrayList<SelfieFrameResponseViewModel> = items.map {
            SelfieFrameResponseViewModel.mapFromLocal(it)
        } as ArrayList<SelfieFrameResponseViewModel>
    }

    /**
     * Reads the identifier through its parcelize creator, then the four strings, and !! throws if
     * any of them was written as null.
     */
    constructor(source: Parcel) : this(parcelableCreator<SelfieFrameIdentifier>().createFromParcel(source), source.readString()!!, source.readString()!!,
            source.readString()!!, source.readString()!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Written inline with no class name, so the reader must already know the type, as the
        // Parcel constructor does.
        selfieFrameIdentifier.writeToParcel(dest, flags)
        writeString(selfieFrameTitle)
        writeString(mimeType)
        writeString(createdDate)
        writeString(lastModifiedDate)
    }
}
