/*
 * Application startup: after the base class has set up its container, this initialises DBFlow,
 * lets vector drawables load from resources, and sets Firebase Remote Config's fetch interval and
 * in-app defaults.
 */
package nz.co.lanvivio

import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import nz.co.lanvivio.app.R

class AndroidApplication : CoreApplication() {

    override fun onCreate() {
        // super.onCreate() must run first so the base class hands the application context to
        // ContextFactory before anything below runs.
        super.onCreate()
        FlowManager.init(FlowConfig.Builder(this).build())
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Fetch remote config at most once a minute
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // Set the default in-app values
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }
}
