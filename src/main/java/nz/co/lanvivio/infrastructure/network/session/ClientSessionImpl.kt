package nz.co.lanvivio.infrastructure.network.session

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.utils.getAccessToken
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.setAccessToken
import nz.co.lanvivio.infrastructure.utils.setUserInfo

import okhttp3.ResponseBody

class ClientSessionImpl(private val sharedPref: SharedPreferences,
                        val msalProvider: MsalProviderMultiple):
        ClientSession {

    /**
     * Listeners are held weakly, so one collected without pause is skipped when notifying and
     * dropped on the next pause.
     */
    private val listeners = mutableListOf<WeakReference<ClientSession.SessionExpiredListener>>()

    override var currentUserInfo: UserInfoModel?
        get() = getUserInfo(sharedPref)
        set(value) { setUserInfo(sharedPref, value) }
    override var accessToken: String?
        get() = getAccessToken(sharedPref)
        set(value) { setAccessToken(sharedPref, value) }
    override var unreadNotifications = 0

    /**
     * Only checks that a token is stored, not whether it is still current.
     */
    override fun isAuthenticated(): Boolean {
        return accessToken != null
    }

    override fun isValidDRM365Token(): Boolean {
        return isAuthenticated() && msalProvider.hasTokenExpiration()
    }

    override fun onSessionExpired() {
        // Read first because the stored user info is cleared below.
        val email = currentUserInfo?.email
        // Cleared once, whether no listener or several are registered.
        currentUserInfo = null
        accessToken = null
        sharedPref.edit().clear().apply()

        // Log out of MSAL, then set the login hint to the current user's email
        msalProvider.logOut(false, { if (email != null) msalProvider.setLoginHint(email)}, { if (email != null) msalProvider.setLoginHint(email) })

        val tellListeners = {
            listeners.forEach {
                val listener = it.get()
                listener?.onSessionExpired()
            }
        }
        // Listeners show dialogs, so a use case that hands the response over from its worker
        // thread has them told on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) tellListeners() else Handler(Looper.getMainLooper()).post(tellListeners)
    }

    override fun handleBadRequest(code: Int, errorBody: ResponseBody) {
        listeners.forEach {
            val listener = it.get()
            listener?.handleBadRequest(code, errorBody)
        }
    }

    override fun <T : ClientSession.SessionExpiredListener> resume(listener: T) {
        listeners.add(WeakReference(listener))
    }

    override fun <T : ClientSession.SessionExpiredListener> pause(listener: T) {
        // Also prunes references whose listener has already been collected.
        listeners.removeAll { it.get() == null || it.get() == listener }
    }

}
