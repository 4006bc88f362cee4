/*
 * Runs user sign-in, profile-edit and password-reset flows against B2C policies through an MSAL
 * multiple-account client, and silently refreshes the access token when the stored expiry has
 * passed. The client arrives through a creation callback, and loadAccount then fills accountList.
 * Silent refresh and logout act only on the first cached account. Login and silent refresh store
 * the token's expiry time in the injected sharedPref, which refreshTokenIfNeeded and
 * hasTokenExpiration read back. A login hint is kept in a separate private preferences file that
 * login reads and logout can clear.
 */
package nz.co.lanvivio.infrastructure.msal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.github.salomonbrys.kodein.instance

import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

import java.util.Date

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.kodein

/**
 * Wraps an MSAL multiple-account client whose app is created asynchronously in init. Until
 * onCreated runs, or if creation fails, mMultipleAccountApp is null, and login, editProfile and
 * changePassword report an error through their callbacks instead of starting a flow.
 */
class MsalProviderMultipleImpl(
    private val sharedPref: SharedPreferences
) : MsalProviderMultiple {

    /**
     * Assigned only in onCreated. If creation fails it stays null, and every public method takes
     * its not-set-up branch.
     */
    private var mMultipleAccountApp: IMultipleAccountPublicClientApplication? = null
    internal val TAG = MsalProviderMultipleImpl::class.java.simpleName

    /**
     * Although lazy, it is first read by init, so it resolves from kodein during construction. The
     * !! throws there if the factory has no context.
     */
    private val context: Context by lazy {
        kodein.instance<ContextFactory>().context!!
    }

    /**
     * Holds the accounts from the latest successful getAccounts. It is null before the first load
     * finishes and keeps its old value when a load fails. Only its first element is ever used.
     */
    private var accountList: List<IAccount>? = null

    /**
     * Creation is asynchronous, so the constructor returns before onCreated runs. Calls made
     * straight after construction can still see a null app.
     */
    init {
        //Load Config
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, R.raw.msal_config_b2c_multiple, object :
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication) {
                mMultipleAccountApp = application
                // getAccounts needs the created app, so the first account load can only start
                // here.
                loadAccount()
            }
            override fun onError(exception: MsalException) {
                Log.d(TAG,"createSingleAccountPublicClientApplication failed: $exception")
            }
        })
    }

    private fun loadAccount() {
        // The safe call makes this do nothing while the app is null. A successful result replaces
        // the whole cached list.
        mMultipleAccountApp?.getAccounts(object : IPublicClientApplication.LoadAccountsCallback{
            override fun onTaskCompleted(result: MutableList<IAccount>) {
                result.forEach {
                    Log.d(TAG, "activeAccount claims: ${it.claims}")
                    Log.d(TAG, "activeAccount idToken present: ${it.idToken != null}")
                }
                accountList = result
            }
            override fun onError(exception: MsalException) {
                Log.d(TAG,"getCurrentAccountAsync failed: $exception")
            }
        })
    }

    override fun login(
        activity: AppCompatActivity,
        onSuccess: (token: String) -> Unit,
        onPasswordResetRequired: () -> Unit,
        onError: (message: String) -> Unit
    ) {
        // This is null if no hint was ever set or logOut(true) removed it. MSAL then shows the
        // sign-in page without a prefilled user.
        val loginHint = getLoginHint()
        val signInParameters = AcquireTokenParameters.Builder()
            .startAuthorizationFromActivity(activity)
            .fromAuthority(B2CConfiguration.getAuthorityFromPolicyName(B2CPolicies.B2C_1A_SIGNUP_SIGNIN.toString()))
            .withScopes(B2CConfiguration.getScopes())
            .withPrompt(Prompt.LOGIN)
            .withLoginHint(loginHint)
            .withCallback(object : AuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult) {
                    Log.d(TAG, "SignIn Success:" + authenticationResult.account.claims!!)
                    Log.d(TAG, "Successfully acquired accessToken")
                    Log.d(TAG, "ID Token present: " + (authenticationResult.account.claims!!["id_token"] != null))
                    // This reloads the cache so the newly signed-in account reaches accountList.
                    // The reload is asynchronous, so a refresh or logout issued immediately
                    // afterwards may still see the previous list.
                    loadAccount()
                    // expiresOn is stored as epoch milliseconds. Later refreshTokenIfNeeded
                    // compares it with the clock, and hasTokenExpiration only checks that it is
                    // above zero.
                    setTokenExpiryMilliSeconds(authenticationResult.expiresOn.time)
                    onSuccess(authenticationResult.accessToken)
                }

                override fun onError(exception: MsalException) {
                    // The check is a plain substring match on the message. The message is asserted
                    // non-null, so a null message throws here rather than reaching either
                    // callback.
                    if(exception.message!!.contains("AADB2C90118")){ //password change required
                        Log.d(TAG, "SignIn PASSWORD_CHANGE!!!! : ${exception.exceptionName}")
                        onPasswordResetRequired()
                    }
                    else {
                        Log.d(TAG, "SignIn/onError: ${exception.exceptionName}")
                        // When MSAL refuses because an account is already signed in, the first
                        // cached account is removed but the hint is kept. The original exception
                        // text goes to onError whether or not the removal works, so the caller can
                        // simply retry login.
                        if (exception.toString()
                                .contains("An account is already signed in")
                        ) {
                            logOut(false,
                                onSuccess = {
                                    onError(exception.toString())
                                },
                                onError = {
                                    Log.d(TAG, "LogOut/onError: $it")
                                    onError(exception.toString())
                                })
                        } else
                            onError(exception.toString())
                    }
                }

                override fun onCancel() {
                    Log.d(TAG, "User cancelled login.")
                    onError("SignIn Canceled")
                }
            }).build()
        // Reports an error if the MSAL app has not been created.
        mMultipleAccountApp?.acquireToken(signInParameters) ?: onError("MSAL not set up!")
    }

    override fun editProfile(
        activity: AppCompatActivity,
        loginHint: String?,
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ){
        val editProfileParameters = AcquireTokenParameters.Builder()
            .startAuthorizationFromActivity(activity)
            .fromAuthority(B2CConfiguration.getAuthorityFromPolicyName(B2CPolicies.B2C_1A_PROFILEEDIT.toString()))
            .withScopes(B2CConfiguration.getScopes())
            .withPrompt(Prompt.WHEN_REQUIRED)
            .withLoginHint(loginHint)
            .withCallback(object: AuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult) {
                    Log.d(TAG, "Profile Edited:" + authenticationResult.account.claims!!)
                    onSuccess()
                }
                override fun onError(exception: MsalException) {
                    onError(exception.toString())
                }
                override fun onCancel() {
                    onError("User Canceled this operation!")
                }
            }).build()
        mMultipleAccountApp?.acquireToken(editProfileParameters) ?: onError("MSAL not set up!")
    }

    /**
     * onFinished is the only signal, and it fires on success, error, cancel, and when the app is
     * not yet created. The caller cannot tell these outcomes apart.
     */
    override fun changePassword(
        activity: AppCompatActivity,
        loginHint: String?,
        onFinished: () -> Unit
    ){
        val acquireTokenParameters = AcquireTokenParameters.Builder()
            .startAuthorizationFromActivity(activity)
            .fromAuthority(B2CConfiguration.getAuthorityFromPolicyName(B2CPolicies.B2C_1A_PASSWORDRESET.toString()))
            .withScopes(B2CConfiguration.getScopes())
            .withPrompt(Prompt.WHEN_REQUIRED)
            .withLoginHint(loginHint)
            .withCallback(object: AuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult) {
                    Log.d(TAG, "Password Changed:" + authenticationResult.account.claims!!)
                    onFinished()
                }
                override fun onError(exception: MsalException) {
                    Log.d(TAG, "Password Change Failed: $exception")
                    onFinished()
                }
                override fun onCancel() {
                    Log.d(TAG, "Password Change Canceled")
                    onFinished()
                }
            }).build()
        mMultipleAccountApp?.acquireToken(acquireTokenParameters) ?: onFinished()
    }

    /**
     * This resolves to a new access token only when the stored expiry has passed and the silent
     * request succeeds. Every other branch resumes with null, so null means either "still valid"
     * or "could not refresh". Example: with a stored expiry of 5000, a clock of 4999 returns null
     * without a network call, while a clock of 5000 fails the less-than test and goes on to
     * refresh.
     */
    override suspend fun refreshTokenIfNeeded(): String? = suspendCoroutine { continuation ->
        val currTime = Date(System.currentTimeMillis())
        val expiryTime = getTokenExpiryMilliSeconds()
        // Zero is the default getLong returns when the key is absent. That happens before any
        // login and after logOut.
        if (expiryTime == 0L) {
            Log.d(TAG, "Expiry date is not stored. Something is wrong in the code.. FIX ME!")
            continuation.resume(null)
        } else if (currTime < Date(expiryTime)) {
            Log.d(TAG, "Token Refresh Not yet required")
            continuation.resume(null)
        } else if (mMultipleAccountApp == null) {
            Log.d(TAG, "MSAL not set up!.. FIX ME!")
            continuation.resume(null)
        } else {
            if (accountList == null || accountList!!.isEmpty()) {
                Log.d(TAG, "No Accounts loaded!.. FIX ME!")
                continuation.resume(null)
            } else {
                // The silent request uses the same sign-in policy authority as login and always
                // targets the first cached account.
                val parameters = AcquireTokenSilentParameters.Builder()
                    .fromAuthority(B2CConfiguration.getAuthorityFromPolicyName(B2CPolicies.B2C_1A_SIGNUP_SIGNIN.toString()))
                    .withScopes(B2CConfiguration.getScopes())
                    .forAccount(accountList!!.first())
                    .withCallback(object : SilentAuthenticationCallback {

                        override fun onSuccess(authenticationResult: IAuthenticationResult) {
                            Log.d(TAG, "Silently Acquired Access Token")
                            // Storing the new expiry makes later calls resolve to null until that
                            // time passes.
                            setTokenExpiryMilliSeconds(authenticationResult.expiresOn.time)
                            continuation.resume(authenticationResult.accessToken)
                        }

                        override fun onError(exception: MsalException) {
                            Log.d(TAG, "MsalException: $exception")
                            // Failures resolve to null instead of throwing, so a caller cannot
                            // tell a failed refresh from an unneeded one.
                            continuation.resume(null)
                        }
                    })
                    .build()
                mMultipleAccountApp!!.acquireTokenSilentAsync(parameters)
            }
        }
    }

    /**
     * The first cached account is removed from MSAL. On both removal success and removal failure
     * the stored expiry is cleared, and the login hint is cleared as well when deleteHint is true.
     * If the app or the account list is missing, only onError runs and no stored value changes.
     */
    override fun logOut(
        deleteHint: Boolean,
        onSuccess: () -> Unit,
        onError: (message: String) -> Unit
    ){
        if(mMultipleAccountApp == null){
            onError("MSAL not set up!")
        }
        else if(accountList == null || accountList!!.isEmpty()){
            onError("No Accounts loaded!")
        }
        else{
            mMultipleAccountApp?.removeAccount(accountList!!.first(), object : IMultipleAccountPublicClientApplication.RemoveAccountCallback{
                override fun onRemoved() {
                    removeTokenExpiryMilliSeconds()
                    if(deleteHint) removeLoginHint()
                    onSuccess()
                }
                override fun onError(exception: MsalException) {
                    // The expiry is cleared even when removal fails. Afterwards hasTokenExpiration
                    // returns false and refreshTokenIfNeeded takes its zero-expiry branch.
                    removeTokenExpiryMilliSeconds()
                    if(deleteHint) removeLoginHint()
                    onError(exception.toString())
                }
            })
        }
    }

    /**
     * 0L serves as the "no expiry stored" value that refreshTokenIfNeeded and hasTokenExpiration
     * test against.
     */
    private fun getTokenExpiryMilliSeconds(): Long {
        return sharedPref.getLong(TOKEN_EXPIRY_DATE_KEY, 0L)
    }

    private fun setTokenExpiryMilliSeconds(milliSeconds: Long) {
        sharedPref.edit().putLong(TOKEN_EXPIRY_DATE_KEY, milliSeconds).apply()
    }

    private fun removeTokenExpiryMilliSeconds() {
        sharedPref.edit().remove(TOKEN_EXPIRY_DATE_KEY).apply()
    }

    private fun getLoginHintPreferences(): SharedPreferences {
        // This file is separate from sharedPref, so clearing the expiry never touches the hint,
        // and a hint can survive logOut(false).
        return context.getSharedPreferences("LoginHintPreferences", Context.MODE_PRIVATE)
    }

    private fun getLoginHint(): String? {
        return getLoginHintPreferences().getString(LOGIN_HINT_KEY, null)
    }

    /**
     * Passing null stores nothing under the key. Android treats putString with a null value like a
     * removal, so the next login starts without a hint.
     */
    override fun setLoginHint(hint: String?) {
        getLoginHintPreferences().edit().putString(LOGIN_HINT_KEY, hint).apply()
    }

    private fun removeLoginHint() {
        getLoginHintPreferences().edit().remove(LOGIN_HINT_KEY).apply()
    }

    /**
     * This is true only between a successful login or silent refresh and the next logOut, which
     * clears the stored expiry.
     */
    override fun hasTokenExpiration(): Boolean {
        return getTokenExpiryMilliSeconds() > 0L
    }

    companion object{
        private const val TOKEN_EXPIRY_DATE_KEY = "TOKEN_EXPIRY_DATE_KEY"
        private const val LOGIN_HINT_KEY = "LOGIN_HINT_KEY"
    }
}
