/*
 * Carries the device id, platform and push token for notification registration, either as a Gson
 * body or as a query map, using the same keys both ways. The init block sets every lateinit field,
 * so no read can reach an unset property.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

import java.util.HashMap

class RegisterNotificationsRequestModel(deviceId: String, notificationToken: String) {
    @SerializedName("DeviceId")
    lateinit var deviceId: String

    @SerializedName("Platform")
    lateinit var platform: String

    @SerializedName("NotificationToken")
    lateinit var notificationToken: String

    init {
        this.deviceId = deviceId
        // Platform is fixed here and cannot be set through the constructor.
        platform = "Android"
        this.notificationToken = notificationToken
    }

    fun getQueryMap(): Map<String, String> {
        val requestParams: MutableMap<String, String> = HashMap()
        requestParams["DeviceId"] = deviceId
        requestParams["Platform"] = platform
        requestParams["NotificationToken"] = notificationToken
        return requestParams
    }
}
