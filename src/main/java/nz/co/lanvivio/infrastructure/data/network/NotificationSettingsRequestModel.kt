/*
 * Builds the query parameters for notification preference settings: each type goes under an
 * indexed Preferences key, and deviceId is always added, so a null type list sends only deviceId.
 */
package nz.co.lanvivio.infrastructure.data.network

import java.util.HashMap

class NotificationSettingsRequestModel(
    private val notificationTypes: List<String>?,
    private val deviceId: String?
) {
    val queryMap: Map<String, String?> get() {
        val requestParams: MutableMap<String, String?> = HashMap()
        // The index comes from indexOf, so ["A", "B"] gives Preferences[0]=A and Preferences[1]=B,
        // while a repeated type reuses its first index and adds no new key.
        notificationTypes?.forEach { notificationType ->
            requestParams.put("Preferences[${notificationTypes.indexOf(notificationType)}]", notificationType)
        }
        requestParams["deviceId"] = deviceId
        return requestParams
    }
}
