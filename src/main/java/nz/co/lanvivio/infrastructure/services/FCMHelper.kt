/*
 * Registers this device's push token with the server for the signed-in user, with only one run at
 * a time. It first gets a stored or freshly fetched installation ID and then asks for the current
 * messaging token. Only when that token differs from the stored one does it call the register
 * endpoint and fetch notification settings on a background thread. The results go back to the main
 * thread, which stores the token and settings on success or clears both on failure, then releases
 * the in-progress flag.
 */
package nz.co.lanvivio.infrastructure.services

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import nz.co.lanvivio.infrastructure.data.network.RegisterNotificationsRequestModel
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.utils.getFirebaseToken
import nz.co.lanvivio.infrastructure.utils.getInstanceId
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.setFirebaseToken
import nz.co.lanvivio.infrastructure.utils.setInstanceId
import nz.co.lanvivio.infrastructure.utils.setNotificationTypes
import java.io.IOException

class FCMHelper {
    companion object {
        /**
         * Shared guard for every call: it is set before the async chain starts and cleared in the
         * completion callbacks, so a second call made while one is running simply returns.
         */
        private var isProcessing = false

        private fun onStart() {
            isProcessing = true
        }

        private fun onFinished() {
            isProcessing = false
        }

        fun sendFCMTokenToServer(sharedPref: SharedPreferences, apiAdapter: PrivateAdapter) {
            // With no stored user info there is no one to register for, so nothing runs and the
            // flag is left untouched.
            getUserInfo(sharedPref) ?: return

            if (isProcessing) {
                return
            }

            onStart()
            getLocalInstanceID(
                sharedPref,
                { localInstanceID ->
                    val token = getFirebaseToken(sharedPref)
                    val task = FirebaseMessaging.getInstance().token

                    task.addOnCompleteListener { completeTask ->
                        if (completeTask.isSuccessful) {
                            val newToken = completeTask.result
                            // The stored token is only written after a successful registration, so
                            // an equal token needs no network call.
                            if (newToken == token) {
                                onFinished()
                                return@addOnCompleteListener
                            }

                            sendRegistrationToServer(sharedPref, apiAdapter, localInstanceID, newToken) {
                                onFinished()
                            }
                        } else {
                            completeTask.exception?.let {
                                FirebaseCrashlytics.getInstance().recordException(it)
                            }
                            // Clearing the stored token means the next run cannot match it and
                            // will try to register again.
                            setFirebaseToken(sharedPref, null)
                            setNotificationTypes(sharedPref, null)
                            onFinished()
                        }
                    }
                },
                {
                    setFirebaseToken(sharedPref, null)
                    setNotificationTypes(sharedPref, null)
                    onFinished()
                }
            )
        }

        /**
         * Runs the two blocking calls on a new thread. Notification settings are fetched even if
         * registration failed, but they are only saved when it succeeded. The list is filled on
         * the worker thread before the post, so the main-thread handler sees it complete.
         */
        internal fun sendRegistrationToServer(preferences: SharedPreferences,
                                      adapter: PrivateAdapter,
                                      instanceId: String,
                                      token: String,
                                      onComplete: () -> Unit) {
            val notificationSettingsList = ArrayList<String>()
            Thread {
                try {
                    val response =
                        adapter.registerDevice(
                            RegisterNotificationsRequestModel(
                                instanceId,
                                token
                            ).getQueryMap()
                        ).execute()

                    val notificationSettings = adapter.getNotificationsSettingsSync().execute()
                    if (notificationSettings.isSuccessful) {
                        notificationSettings.body()?.let {
                            notificationSettingsList.addAll(it.map { setting ->
                                setting.toString()
                            })
                        }
                    }

                    // Preference writes and onComplete run on the main thread, where the Firebase
                    // task listeners that also reset the flag run.
                    Handler(Looper.getMainLooper()).post {
                        if (!response.isSuccessful) {
                            setFirebaseToken(preferences, null)
                            setNotificationTypes(preferences, null)
                            FirebaseCrashlytics.getInstance().log(
                                "Failed to Register Device: Response code: ${response.code()}, Error: ${response.errorBody().string()}"
                            )
                            onComplete()
                            return@post
                        }
                        setFirebaseToken(preferences, token)
                        setNotificationTypes(preferences, notificationSettingsList)
                        onComplete()
                    }
                } catch (e: IOException) {
                    Handler(Looper.getMainLooper()).post {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        setFirebaseToken(preferences, null)
                        setNotificationTypes(preferences, null)
                        onComplete()
                    }
                }
            }.start()
        }

        private fun getLocalInstanceID(
            preferences: SharedPreferences,
            onSuccess: (String) -> Unit,
            onFailure: () -> Unit
        ) {
            val localInstanceID = getInstanceId(preferences)
            // A null or empty stored ID triggers a Firebase installations lookup, and its result
            // is saved so later runs use it directly.
            if (localInstanceID == null || TextUtils.isEmpty(localInstanceID)) {
                FirebaseInstallations.getInstance().id.addOnCompleteListener {
                    if (!it.isSuccessful) {
                        onFailure.invoke()
                        return@addOnCompleteListener
                    }

                    if (it.result != null) {
                        it.result?.let { instanceId ->
                            setInstanceId(preferences, instanceId)
                            onSuccess.invoke(instanceId)
                        }
                    } else {
                        onFailure.invoke()
                    }
                }
            } else {
                onSuccess.invoke(localInstanceID)
            }
        }
    }
}
