/*
 * Wraps an optional group id as a one-entry query map.
 */
package nz.co.lanvivio.infrastructure.data.network

/**
 * The update request data model.
 */
data class UpdateTeamRedRequestModel(
    private var groupId: String? = null
) {

  val queryMap: Map<String, String> get() {
    val map: MutableMap<String, String> = HashMap()
    // A null id is sent as an empty string.
    map["groupId"] = groupId ?: ""
    return map
  }
}
