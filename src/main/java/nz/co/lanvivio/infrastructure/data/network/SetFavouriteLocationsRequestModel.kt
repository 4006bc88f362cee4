/*
 * Wraps the site ids that Gson writes as the donorSiteIds JSON field.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

data class SetFavouriteLocationsRequestModel(
    @SerializedName("donorSiteIds") private val donorSiteIds: List<String>
)
