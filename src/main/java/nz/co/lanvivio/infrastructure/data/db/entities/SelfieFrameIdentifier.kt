/*
 * Parcelable value pairing a selfie frame's full URL with its thumbnail URL, with parcel code
 * generated by @Parcelize.
 */
package nz.co.lanvivio.infrastructure.data.db.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SelfieFrameIdentifier(
        val selfieFrameUrl: String,
        val selfieFrameThumbnailUrl: String
) : Parcelable
