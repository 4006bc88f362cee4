/*
 * Declares a session contract: user info, access token and unread-notification count,
 * authentication checks, and expiry and bad-request events passed on to listeners added by resume
 * and removed by pause.
 */
package nz.co.lanvivio.infrastructure.network.session

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

import okhttp3.ResponseBody

interface ClientSession {
    val currentUserInfo: UserInfoModel?
    var accessToken: String?
    var unreadNotifications: Int

    fun isAuthenticated(): Boolean

    fun isValidDRM365Token(): Boolean

    fun onSessionExpired()

    fun handleBadRequest(code: Int, errorBody: ResponseBody)

    fun <T : SessionExpiredListener> resume(listener: T)

    fun <T : SessionExpiredListener> pause(listener: T)

    interface SessionExpiredListener {
        fun onSessionExpired()
        fun handleBadRequest(code: Int, errorBody: ResponseBody)
    }
}
