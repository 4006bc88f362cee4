/*
 * Handles a postLogin failure by ignoring the message string and reporting false to onSuccess.
 */
package nz.co.lanvivio.ui.fragments

@Suppress("LocalVariableName")
internal class LoginFailed(
    private val onSuccess: ((Boolean) -> Unit)
) :
    (String) -> Unit {

    override fun invoke(it: String) {
        onSuccess.invoke(false)
    }
}
