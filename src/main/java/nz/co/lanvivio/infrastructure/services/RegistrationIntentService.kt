/*
 * Runs background work that passes the injected shared preferences and PrivateAdapter to
 * FCMHelper.sendFCMTokenToServer, with both dependencies resolved lazily from the application's
 * Kodein container on first access.
 */
package nz.co.lanvivio.infrastructure.services

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

import androidx.core.app.JobIntentService

import com.github.salomonbrys.kodein.android.lazyKodeinFromApp
import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.infrastructure.network.PrivateAdapter

class RegistrationIntentService : JobIntentService() {
    private val appKodein = lazyKodeinFromApp()
    private val apiAdapter: PrivateAdapter by appKodein.instance()
    private val sharedPref: SharedPreferences by appKodein.instance()

    companion object {
        fun enqueueWork(context: Context) {
            // Uses fixed job id 1001 and an empty Intent, so onHandleWork reads nothing from the
            // intent.
            enqueueWork(context, RegistrationIntentService::class.java, 1001, Intent())
        }
    }

    override fun onHandleWork(intent: Intent) {
        FCMHelper.sendFCMTokenToServer(sharedPref, apiAdapter)
    }
}
