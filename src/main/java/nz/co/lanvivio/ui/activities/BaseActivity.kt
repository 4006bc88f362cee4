/*
 * Abstract base for the app's screens. In onCreate it builds a per-activity Kodein container, logs
 * a screen event and runs a one-time Glide cache reset; onPostCreate then wires an optional
 * toolbar. onResume and onPause drive the client session and, when the subclass asks for it, a
 * connectivity broadcast receiver that shows or hides an indefinite internet-error snackbar. At
 * most one of the internet and server error snackbars is kept, with the internet one taking
 * priority. msalLogin chains token storage, notification history, user info and locations, and
 * reports the outcome through one callback.
 */
package nz.co.lanvivio.ui.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjector
import com.github.salomonbrys.kodein.android.lazyKodeinFromApp
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazyInstance
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateMilestonesUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationHistoryUseCase
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.UpdateLocationsUseCase
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.navigation.Navigator
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.doLocalLogout
import nz.co.lanvivio.infrastructure.utils.processDefaultErrorModel
import nz.co.lanvivio.infrastructure.utils.setIsAppOutdated
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.ErrorCallback
import okhttp3.ResponseBody

/**
 * Subclasses supply the layout, the analytics screen name and their own Kodein module. They can
 * override the open flags and callbacks below to opt into connectivity monitoring and react to its
 * results.
 */
abstract class BaseActivity : AppCompatActivity(), ErrorCallback, ClientSession.SessionExpiredListener {

    abstract val layoutRes: Int
    abstract val screenName: String
    abstract val activityModule: Kodein.Module

    /**
     * Assigned in onCreate. Reading it earlier, through injector or any of the after-login
     * helpers, throws because the property is lateinit.
     */
    lateinit var kodein: Kodein

    open val isScreenAutomaticallyTracked = true
    /**
     * When true, onResume registers the connectivity receiver and onPause unregisters it. Left
     * false, no banner is driven by network broadcasts.
     */
    open val requiresInternetConnection = false
    open val baseMenuActivityModule = Kodein.Module { }
    /**
     * These callbacks default to no-ops. The failure callback runs on every disconnected
     * broadcast. The success callback runs only on a transition into CONNECTED, or when the
     * banner's refresh finds a connection.
     */
    open val internetCheckFailedCallback: () -> Unit = {}
    open val internetCheckSuccessCallback: () -> Unit = {}
    open val serverErrorRefreshRequestCallback: () -> Unit = {}

    protected val appKodein = lazyKodeinFromApp(
        this
    )

    /**
     * Built on first access by injecting kodein, so it must not be read before onCreate assigns
     * kodein.
     */
    private val injector: KodeinInjector by lazy {
        KodeinInjector().apply { inject(kodein) }
    }

    protected val navigator: Navigator by appKodein.lazyInstance()
    protected val sharedPref: SharedPreferences by appKodein.lazyInstance()
    protected val clientSession: ClientSession by appKodein.lazyInstance()
    protected val msalProvider: MsalProviderMultiple by appKodein.lazyInstance()

    protected val firebaseAnalytics: FirebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(this)
    }

    /**
     * Any messages or callbacks still queued on this handler are dropped in onPause for screens
     * that require a connection.
     */
    internal val internetConnectionHandler: Handler by lazy { Handler() }

    // Refresh action of the internet error banner: re-checks the connection
    private val internetErrorBannerViewClickListener = View.OnClickListener {
        if (hasInternetConnection()) {
            hideInternetErrorBanner()
            internetCheckSuccessCallback()
        } else {
            // The snackbar action has already nulled internetErrorSnackBar before calling this
            // listener, so this call builds a fresh snackbar rather than re-showing the dismissed
            // one.
            requestInternetErrorBanner()
        }
    }

    private var windowToolbar: Toolbar? = null
    private var activeAlertDialog: AlertDialog? = null
    private var serverErrorSnackBar: Snackbar? = null
    private var internetErrorSnackBar: Snackbar? = null
    /**
     * Holds "internet" or "server-error" between hideSnackBars and restoreSnackBars. It is null
     * otherwise.
     */
    private var activeSnackBarType: String? = null
    /**
     * Lets the receiver fire the success callback only on a change into CONNECTED. For example,
     * DISCONNECTED then CONNECTED fires it, but a second CONNECTED broadcast does not.
     */
    private var previousNetworkInfoState: NetworkInfo.State = NetworkInfo.State.UNKNOWN

    private var networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)

                // An explicit no-connectivity broadcast is treated as offline whatever the network
                // info says.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    internetCheckFailedCallback()
                    requestInternetErrorBanner()
                } else if (networkInfo!!.isConnectedOrConnecting && networkInfo.state == NetworkInfo.State.CONNECTED) {
                    if (networkInfo.isConnectedOrConnecting && networkInfo.state == NetworkInfo.State.CONNECTED) {
                        hideInternetErrorBanner()
                        // The banner is hidden on every connected broadcast, but the success
                        // callback waits for a state change.
                        if (previousNetworkInfoState != NetworkInfo.State.CONNECTED) {
                            internetCheckSuccessCallback()
                        }
                    }
                } else {
                    internetCheckFailedCallback()
                    requestInternetErrorBanner()
                }

                // Remembers this broadcast's state, so the next one can detect a transition.
                previousNetworkInfoState = networkInfo!!.state
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app container comes first, then the activity module, then baseMenuActivityModule.
        // This must run before anything resolves from kodein, which is why it precedes
        // setContentView and any subclass code after super.onCreate.
        kodein = Kodein {
            extend(appKodein())
            import(activityModule)
            import(baseMenuActivityModule)
        }
        setContentView(layoutRes)

        // Produces an event named "Screen_" followed by screenName, for example "Screen_Home" when
        // screenName is "Home".
        if (isScreenAutomaticallyTracked) {
            firebaseAnalytics.logEvent("Screen_$screenName", getBundleForEvent())
        }

        // The flag lives in its own preferences file, so clearing the main sharedPref does not
        // make the reset run again. The memory cache is cleared on the calling thread. The flag is
        // written right after the background thread starts, not when it finishes.
        val resetCachePrefs = getSharedPreferences("ResetCachePreferences", Context.MODE_PRIVATE)
        if (!resetCachePrefs.getBoolean("hasResetSDWebImageCache", false)) {
            Glide.get(this).clearMemory()
            GlideCacheResetThread(this).start()
            resetCachePrefs.edit { putBoolean("hasResetSDWebImageCache", true) }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Layouts without R.id.toolbar keep windowToolbar null and get no support action bar.
        windowToolbar = findViewById<Toolbar?>(R.id.toolbar)
        if (windowToolbar != null) {
            setSupportActionBar(windowToolbar)
        }
    }

    override fun onResume() {
        super.onResume()
        clientSession.resume(this)
        if (requiresInternetConnection) {
            // Seeding the state before registering means a network that is already connected does
            // not fire the success callback on the first broadcast.
            previousNetworkInfoState = getNetworkState()
            registerListenerForNetworkStatusEvents()
        }
    }

    override fun onPause() {
        super.onPause()
        clientSession.pause(this)
        if (requiresInternetConnection) {
            // Register and unregister sit behind the same flag, which keeps them paired across
            // resume and pause.
            unregisterListenerForNetworkStatusEvents()
            internetConnectionHandler.removeCallbacksAndMessages(null)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == CAMERA_REQUEST) {
            // An empty result array, as delivered when the request is interrupted, counts as a
            // denial. Only CAMERA_REQUEST is handled here; the storage request code falls through
            // to super.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onCameraPermissionGranted()
            } else {
                onCameraPermissionDenied()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The dialog only logs out and returns to the main screen when OK is pressed.
     */
    override fun onSessionExpired() {
        showAlertDialog(this, null, getString(R.string.msg_session_expired))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    doLocalLogout(sharedPref)
                    navigator.navigateToMain(this)
                }
                .show()
    }

    override fun handleBadRequest(code: Int, errorBody: ResponseBody) {
        processDefaultErrorModel(errorBody, this)
    }

    /**
     * Dismiss any previous dialog so at most one error dialog is on screen.
     */
    override fun showErrorMessage(title: String?, message: String) {
        // The previous dialog is cleared before the new one is built, so activeAlertDialog only
        // ever references the dialog currently shown.
        activeAlertDialog?.dismiss()
        activeAlertDialog = null
        activeAlertDialog = showAlertDialog(this, title, message).show()
    }

    open fun onCameraPermissionGranted() {

    }

    open fun onCameraPermissionDenied() {

    }

    override fun showOutdatedAppMessage(message: String) {
        // The outdated flag is saved before navigating, so it persists even if this activity is
        // finished by the navigation.
        setIsAppOutdated(sharedPref, true)
        navigator.navigateToUpgradeAvailable(this)
    }

    // ----- General Features -----

    fun hasCameraPermission(): Boolean {
        // Before Android M, permissions are granted at install time, so this returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun hasWriteExternalStoragePermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Also returns true while a network is still connecting. Returns false when there is no active
     * network.
     */
    fun hasInternetConnection(): Boolean {
        applicationContext?.let {
            val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
        return false
    }

    /**
     * Does nothing before Android M. On newer versions the answer arrives in
     * onRequestPermissionsResult under EXTERNAL_STORAGE_REQUEST, which this class passes to super.
     */
    fun requestWriteExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                EXTERNAL_STORAGE_REQUEST
            )
        }
    }

    fun requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
        }
    }

    // ----- Snackbar -----
    fun requestInternetErrorBanner() {
        // The banner is anchored to the window's content view, so it works whatever layout the
        // subclass uses.
        showInternetErrorBanner(
            findViewById(android.R.id.content),
            internetErrorBannerViewClickListener
        )
    }

    fun requestServerErrorBanner() {
        // A server banner is never shown while the internet banner exists, and
        // showInternetErrorBanner removes any server banner. Together these keep at most one of
        // the two on screen.
        if (internetErrorSnackBar == null) {
            showServerErrorBanner(findViewById(android.R.id.content),
                    View.OnClickListener {
                        serverErrorRefreshRequestCallback()
                    })
        }
    }

    /**
     * Only one snackbar can exist at a time, so at most one assignment takes effect. With neither
     * shown, activeSnackBarType keeps any earlier value.
     */
    fun hideSnackBars() {
        if (internetErrorSnackBar != null) {
            activeSnackBarType = "internet"
        }
        if (serverErrorSnackBar != null) {
            activeSnackBarType = "server-error"
        }
        hideInternetErrorBanner()
        hideServerErrorBanner()
    }

    /**
     * Re-shows the remembered banner once, then forgets it, so a second call does nothing.
     */
    fun restoreSnackBars() {
        activeSnackBarType?.let {
            when {
                activeSnackBarType == "internet" -> {
                    requestInternetErrorBanner()
                }
                activeSnackBarType == "server-error" -> {
                    requestServerErrorBanner()
                }
            }
            activeSnackBarType = null
        }
    }

    /**
     * Returns UNKNOWN when there is no active network or no application context, matching the
     * receiver's initial value.
     */
    private fun getNetworkState(): NetworkInfo.State {
        applicationContext?.let {
            val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            return activeNetwork?.state ?: NetworkInfo.State.UNKNOWN
        }
        return NetworkInfo.State.UNKNOWN
    }

    private fun registerListenerForNetworkStatusEvents() {
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterListenerForNetworkStatusEvents() {
        unregisterReceiver(networkReceiver)
    }

    internal fun showInternetErrorBanner(view: View, listener: View.OnClickListener) {
        // The internet banner replaces any server banner.
        if (serverErrorSnackBar != null) {
            hideServerErrorBanner()
        }
        // An existing snackbar is reused and shown again instead of being stacked.
        if (internetErrorSnackBar == null) {
            internetErrorSnackBar = Snackbar.make(
                view, R.string.snackbar_internet_error, Snackbar.LENGTH_INDEFINITE
            ).apply {
                setAction(R.string.snackbar_action_refresh) {
                    // Clearing the field before running the listener ensures that a later request
                    // creates a new snackbar instead of re-showing this dismissed one.
                    internetErrorSnackBar = null
                    listener.onClick(it)
                }
                setActionTextColor(resources.getColor(R.color.colorAccent))
            }
        }
        internetErrorSnackBar?.show()
    }

    private fun showServerErrorBanner(view: View, listener: View.OnClickListener) {
        if (serverErrorSnackBar == null) {
            serverErrorSnackBar = Snackbar.make(
                view, R.string.snackbar_server_error, Snackbar.LENGTH_INDEFINITE
            ).apply {
                setAction(R.string.snackbar_action_refresh) {
                    serverErrorSnackBar = null
                    listener.onClick(it)
                }
                setActionTextColor(resources.getColor(R.color.colorAccent))
            }
        }
        serverErrorSnackBar?.show()
    }

    private fun hideInternetErrorBanner() {
        internetErrorSnackBar?.dismiss()
        internetErrorSnackBar = null
    }

    private fun hideServerErrorBanner() {
        serverErrorSnackBar?.dismiss()
        serverErrorSnackBar = null
    }

    fun msalLogout(
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // On success, all of sharedPref is cleared before the caller's callback runs. On failure,
        // only the error message is forwarded.
        msalProvider.logOut(
            forceLogout = true,
            onSuccess = {
                sharedPref.edit().clear().apply()
                onSuccess()
            },
            onFailure = { onError(it) }
        )
    }

    /**
     * A token is stored first. The notification history update runs next, and it moves on to user
     * info whether or not it succeeded. User info then leads to locations, and the final result
     * reaches onSuccess. A failed login, and a completed password change, both report false.
     */
    fun msalLogin(onSuccess: (Boolean) -> Unit) {
        msalProvider.login(
            activity = this,
            onSuccess = { token ->
                Log.d("BaseMenuActivity/Login", "JWT Token received")
                clientSession.accessToken = token
                updateNotificationsHistoryAfterLogin(
                    onCallback = { getUserAfterLogin(onSuccess) }
                )
            },
            onPasswordChange = {
                msalProvider.changePassword(
                    activity = this@BaseActivity,
                    scopes = "",
                    onSuccess = { onSuccess(false) }
                )
            },
            onFailure = { onSuccess(false) }
        )
    }

    /**
     * Each call resolves fresh dependencies from kodein, so kodein must already be built in
     * onCreate.
     */
    internal fun updateMilestonesAfterLogin(onCallback: (Boolean) -> Unit) {

        val business: PrivateAdapter = kodein.instance()
        val context: ContextFactory = kodein.instance()
        val executor: ExecutionThread = kodein.instance()
        val session: ClientSession = kodein.instance()

        UpdateMilestonesUseCase(business, context, executor, session)
            .execute(UpdateMilestonesAfterLoginSubscriber { success -> onCallback(success) })
    }

    private fun updateNotificationsHistoryAfterLogin(onCallback: (Boolean) -> Unit) {

        val business: PrivateAdapter = kodein.instance()
        val executor: ExecutionThread = kodein.instance()
        val session: ClientSession = kodein.instance()

        UpdateNotificationHistoryUseCase(business, executor, session)
            .execute(UpdateNotificationsAfterLoginSubscriber { success -> onCallback(success) })
    }

    fun getLocationsAfterLogin(onSuccess: (Boolean) -> Unit) {

        val business: PrivateAdapter = kodein.instance()
        val businessPublic: PublicAdapter = kodein.instance()
        val preferences: SharedPreferences = kodein.instance()
        val executor: ExecutionThread = kodein.instance()
        val session: ClientSession = kodein.instance()

        UpdateLocationsUseCase(business, businessPublic, preferences, executor, session)
            .execute(LocationsAfterLoginSubscriber { success -> onSuccess(success) })
    }

    fun getUserAfterLogin(onSuccess: (Boolean) -> Unit) {

        val business: PrivateAdapter = kodein.instance()
        val preferences: SharedPreferences = kodein.instance()
        val msalProvider: MsalProviderMultiple = kodein.instance()
        val executor: ExecutionThread = kodein.instance()
        val session: ClientSession = kodein.instance()

        // A failed user info lookup reports false at once and skips the locations update. Only a
        // successful one continues to locations, whose result becomes the final answer.
        GetUserInfoUseCase(business, preferences, msalProvider, executor, session)
            .execute(UserAfterLoginSubscriber({ success ->
                if (success) {
                    getLocationsAfterLogin(onSuccess)
                } else {
                    onSuccess(false)
                }
            }, this))
    }

    private companion object {
        /**
         * These request codes tell apart the permission results in onRequestPermissionsResult.
         */
        const val CAMERA_REQUEST = 6500
        const val EXTERNAL_STORAGE_REQUEST = 6700
    }
}
