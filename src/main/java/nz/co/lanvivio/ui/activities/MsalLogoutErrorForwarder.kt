/*
 * Passes each logout error message unchanged to the wrapped onError handler.
 */
package nz.co.lanvivio.ui.activities

internal class MsalLogoutErrorForwarder(private val onError: (String) -> Unit) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        onError(errorMessage)
    }
}
