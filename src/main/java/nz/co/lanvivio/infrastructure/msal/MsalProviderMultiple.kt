package nz.co.lanvivio.infrastructure.msal

import androidx.appcompat.app.AppCompatActivity

/**
 * A sign-on provider which will handle authentication to Azure Active Directory B2C.
 */
interface MsalProviderMultiple {

    /** Sets the login hint passed to the sign-in flow. */
    fun setLoginHint(username: String?)

    /** Does this provider expire the token at times? */
    fun hasTokenExpiration(): Boolean

    /**
     * Returns a new Authorization token when the stored one has expired, else null.
     */
    suspend fun refreshTokenIfNeeded(): String?

    /**
     * Switch to profile editing for the supplied [accountId].
     */
    fun editProfile(activity: AppCompatActivity, accountId: String?, onSuccess: () -> Unit, onError: (String) -> Unit)

    /**
     * Perform the UI and workflow for creating and logging in.
     */
    fun login(activity: AppCompatActivity, onSuccess: (accountId: String) -> Unit, onPasswordChange: () -> Unit, onFailure: (String) -> Unit)

    /**
     * Switch to the password change workflow; [scopes] is passed on as the login hint.
     */
    fun changePassword(activity: AppCompatActivity, scopes: String?, onSuccess: () -> Unit)

    /**
     * Logout from the active user.
     */
    fun logOut(forceLogout: Boolean, onSuccess: () -> Unit, onFailure: (String) -> Unit)
}
