/*
 * Handles the end of postLogin by hiding the fragment's loading state, then passing the result
 * unchanged to onSuccess.
 */
package nz.co.lanvivio.ui.fragments

@Suppress("LocalVariableName")
internal class LoginCompleted(
    private val fragment: BookAppointmentFragment,
    private val onSuccess: ((Boolean) -> Unit))
    : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        fragment.hideLoading()
        onSuccess.invoke(success)
    }
}
