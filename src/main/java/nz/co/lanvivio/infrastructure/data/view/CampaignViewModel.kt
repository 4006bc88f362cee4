/*
 * Holds one campaign's display fields and moves them between Android components as a Parcelable.
 * The companion maps stored CampaignEntity rows into these objects. The parcel constructor
 * rebuilds an instance by reading values in exactly the order writeToParcel writes them, so the
 * two must change together.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity

/**
 * This model is used for presenting Campaign data to the User
 */
data class CampaignViewModel(private val campaignId: String,
                             val campaignTitle: String,
                             private val campaignStatus: Boolean,
                             private val campaignOrder: Int,
                             val campaignImagePath: String,
                             val campaignSubtitle: String,
                             val campaignUrl: String?
)
    : Parcelable
{

    // Reads seven values in writeToParcel order. The !! on the first, second, fifth and sixth
    // strings throws if a null was written there; campaignUrl is the only string that may come
    // back null.
    constructor(parcel: Parcel) :
            this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )

    companion object
    {
        // Keeps the input order, and an empty list gives an empty ArrayList.
        fun mapFromLocal(items: List<CampaignEntity>): ArrayList<CampaignViewModel>
        {
            val campaignViewModels: ArrayList<CampaignViewModel> = arrayListOf()

            for (item in items)
            {
                campaignViewModels.add(mapFromLocal(item))
            }

            return campaignViewModels
        }

        fun mapFromLocal(item: CampaignEntity): CampaignViewModel
        {
            // The entity's campaignPath becomes campaignImagePath and its campaignGUID becomes
            // campaignId.
            return CampaignViewModel(item.campaignGUID,
                                     item.campaignTitle,
                                     item.isCampaignStatus,
                                     item.campaignOrder,
                                     item.campaignPath,
                                     item.campaignSubtitle,
                                     item.campaignUrl
            )
        }

        // @JvmField exposes CREATOR as a static Java field, which is where the Parcelable
        // machinery looks for it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<CampaignViewModel>
        {
            override fun createFromParcel(parcel: Parcel): CampaignViewModel
            {
                return CampaignViewModel(parcel)
            }

            override fun newArray(size: Int): Array<CampaignViewModel?>
            {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeString(campaignId)
        parcel.writeString(campaignTitle)
        // Status is written as 1 or 0, and the reading constructor treats any non-zero int as
        // true.
        parcel.writeInt(if (this.campaignStatus) 1 else 0)
        parcel.writeInt(this.campaignOrder)
        parcel.writeString(campaignImagePath)
        parcel.writeString(campaignSubtitle)
        parcel.writeString(campaignUrl)
    }

    override fun describeContents(): Int
    {
        return 0
    }
}
