package nz.co.lanvivio.ui.activities

/**
 * Adapts MSAL's no-argument success callback to the Boolean onSuccess.
 */
internal class MsalLoginSuccessCallback(private val onSuccess: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        // notify that login was success
        onSuccess(true)
    }
}
