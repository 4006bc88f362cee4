/*
 * Holds one notification-history entry for display and carries it between Android components as a
 * Parcel. The companion's mapFromLocal pair turns database entities into instances, replacing null
 * text fields with empty strings, a null type id with 1 and a null viewed flag with false, and
 * always building a MilestoneIdentifier. writeToParcel and the Parcel constructor share one field
 * order. equals, hashCode and toString cover all eleven properties, including the mutable viewed
 * flag.
 */
package nz.co.lanvivio.infrastructure.data.view

import android.os.Parcel
import android.os.Parcelable
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity
import nz.co.lanvivio.infrastructure.utils.parseUTCStringDate
import java.util.Date
import kotlinx.parcelize.parcelableCreator

/**
 * viewed is the only var, so it is the one property that can change after construction, and
 * changing it alters both equality and hash.
 */
class NotificationHistoryViewModel(val notificationCentreId: String,
                                   val notificationDate: Date?,
                                   val notificationTypeId: Int,
                                   val title: String?,
                                   val text: String?,
                                   val appNavigateTo: String?,
                                   val appointmentId: String,
                                   val donationSiteId: String?,
                                   var viewed: Boolean,
                                   val webNavigateTo: String?,
                                   val milestoneIdentifier: MilestoneIdentifier?
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. notificationCentreId and
     * appointmentId are non-null properties, so their reads use !! and throw if the parcel is out
     * of step.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readSerializable() as Date?,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        // A leading int flag marks whether the milestone identifier is present
        if (parcel.readInt() == 0) null else parcelableCreator<MilestoneIdentifier>().createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notificationCentreId)
        // The Date goes in as a Serializable, and a null date is written too, so the constructor's
        // cast to Date? gets null back.
        parcel.writeSerializable(notificationDate)
        parcel.writeInt(notificationTypeId)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(appNavigateTo)
        parcel.writeString(appointmentId)
        parcel.writeString(donationSiteId)
        // The Boolean is stored as 1 or 0, and the constructor treats any nonzero int as true.
        parcel.writeInt(if (viewed) 1 else 0)
        parcel.writeString(webNavigateTo)
        if (milestoneIdentifier == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested payload follows its flag directly. The reader rebuilds it through
            // parcelableCreator, so this write and that creator's read must agree on layout.
            milestoneIdentifier.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares every property, so two entries that differ only in viewed are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationHistoryViewModel) return false

        if (notificationCentreId != other.notificationCentreId) return false
        if (notificationDate != other.notificationDate) return false
        if (notificationTypeId != other.notificationTypeId) return false
        if (title != other.title) return false
        if (text != other.text) return false
        if (appNavigateTo != other.appNavigateTo) return false
        if (appointmentId != other.appointmentId) return false
        if (donationSiteId != other.donationSiteId) return false
        if (viewed != other.viewed) return false
        if (webNavigateTo != other.webNavigateTo) return false
        if (milestoneIdentifier != other.milestoneIdentifier) return false

        return true
    }

    /**
     * Mixes the fields in the same order as equals, multiplying by 31 at each step. Null fields
     * add 0 and viewed adds 1 or 0. Because viewed is a var, flipping it changes the hash of an
     * existing instance, so one kept in a HashSet or used as a map key should be removed before
     * viewed is updated.
     */
    override fun hashCode(): Int {
        var result = notificationCentreId.hashCode()
        result = 31 * result + (notificationDate?.hashCode() ?: 0)
        result = 31 * result + notificationTypeId
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (appNavigateTo?.hashCode() ?: 0)
        result = 31 * result + appointmentId.hashCode()
        result = 31 * result + (donationSiteId?.hashCode() ?: 0)
        result = 31 * result + (if (viewed) 1 else 0)
        result = 31 * result + (webNavigateTo?.hashCode() ?: 0)
        result = 31 * result + (milestoneIdentifier?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationHistoryViewModel(notificationCentreId=$notificationCentreId, notificationDate=$notificationDate, " +
                "notificationTypeId=$notificationTypeId, title=$title, text=$text, appNavigateTo=$appNavigateTo, " +
                "appointmentId=$appointmentId, donationSiteId=$donationSiteId, viewed=$viewed, " +
                "webNavigateTo=$webNavigateTo, milestoneIdentifier=$milestoneIdentifier)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NotificationHistoryViewModel> {
            override fun createFromParcel(parcel: Parcel): NotificationHistoryViewModel {
                return NotificationHistoryViewModel(parcel)
            }

            override fun newArray(size: Int): Array<NotificationHistoryViewModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each item's position in the list becomes its milestone position. The same entity at
         * index 0 gets 0, and at index 2 gets 2. An empty list gives an empty ArrayList, and input
         * order is kept.
         */
        fun mapFromLocal(items: List<NotificationHistoryEntity>): ArrayList<NotificationHistoryViewModel> {

            val notificationHistoryViewModels: ArrayList<NotificationHistoryViewModel> = arrayListOf()
            items.forEachIndexed {
                    index: Int, notificationHistoryEntity: NotificationHistoryEntity ->

                val notificationHistoryViewModel = mapFromLocal(notificationHistoryEntity, index)

                notificationHistoryViewModels.add(notificationHistoryViewModel)
            }

            return notificationHistoryViewModels
        }

        /**
         * number becomes the milestone position. Only the date has no default and goes through
         * parseUTCStringDate. For example, an entity with notificationTypeId null and viewed null
         * maps to type 1 with viewed false. A MilestoneIdentifier is built even when both URLs are
         * null, so entries from this path never have a null milestoneIdentifier.
         */
        fun mapFromLocal(item: NotificationHistoryEntity, number: Int): NotificationHistoryViewModel {
            return NotificationHistoryViewModel(
                item.notificationCentreGUID ?: "",
                parseUTCStringDate(item.notificationDate),
                item.notificationTypeId ?: 1,
                item.title ?: "",
                item.text ?: "",
                item.appNavigateTo ?: "",
                item.appointmentGUID ?: "",
                item.donationSiteGUID ?: "",
                item.viewed ?: false,
                item.webNavigateTo ?: "",
                MilestoneIdentifier(
                    milestoneImageUrl = item.milestoneImageUrl ?: "",
                    milestoneThumbnailUrl = item.milestoneThumbnailUrl ?: "",
                    position = number
                )
            )
        }
    }
}
