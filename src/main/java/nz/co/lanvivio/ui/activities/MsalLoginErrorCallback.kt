/*
 * Logs the login error message under a debug tag, then reports failure by passing false to
 * onSuccess.
 */
package nz.co.lanvivio.ui.activities

import android.util.Log

internal class MsalLoginErrorCallback(private val onSuccess: (Boolean) -> Unit) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        Log.d("BaseMenuActivity/Login", "Login Error: $errorMessage")
        // notify that login did error
        onSuccess(false)
    }
}
