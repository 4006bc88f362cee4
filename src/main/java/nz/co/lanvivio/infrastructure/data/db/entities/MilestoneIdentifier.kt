/*
 * Parcelable value holding a milestone's image URL, thumbnail URL and position, with parcel code
 * generated by @Parcelize.
 */
package nz.co.lanvivio.infrastructure.data.db.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MilestoneIdentifier(
        val milestoneImageUrl: String,
        val milestoneThumbnailUrl: String,
        val position: Int
) : Parcelable
