/*
 * Holds one team's totals as read from JSON by Gson, with each field bound to the key named in its
 * SerializedName annotation. Only donationGroupId is non-null; the name and address parts may be
 * null.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

/**
 * When built from Kotlin without those arguments, counts default to 0 and text fields to null.
 */
data class TeamRedResponseModel(

  @SerializedName("donationGroupId")
  val donationGroupId: String,

  @SerializedName("teamRedName")
  val teamRedName: String? = null,

  @SerializedName("street1")
  val street1: String? = null,

  @SerializedName("street2")
  val street2: String? = null,

  @SerializedName("suburb")
  val suburb: String? = null,

  @SerializedName("city")
  val city: String? = null,

  @SerializedName("region")
  val region: String? = null,

  @SerializedName("totalMembers")
  val totalMembers: Int = 0,

  @SerializedName("totalWholeBlood")
  val totalWholeBlood: Int = 0,

  @SerializedName("totalPlasma")
  val totalPlasma: Int = 0,

  @SerializedName("totalPlatelet")
  val totalPlatelet: Int = 0,

  @SerializedName("livesSaved")
  val livesSaved: Int = 0

)
