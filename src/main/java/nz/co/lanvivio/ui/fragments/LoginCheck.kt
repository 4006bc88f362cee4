/*
 * Runs after a login attempt. On success it shows the fragment's loading state and asks the
 * fragment's callback to finish login, with separate completion and failure handlers. Otherwise it
 * reports false straight away.
 */
package nz.co.lanvivio.ui.fragments

@Suppress("LocalVariableName")
internal class LoginCheck(
    private val fragment: BookAppointmentFragment,
    private val onSuccess: ((Boolean) -> Unit)
) :
    (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (success) {
            fragment.showLoading()

            fragment.callback?.postLogin(
                LoginCompleted(fragment, onSuccess),
                LoginFailed(onSuccess))
        } else {
            onSuccess.invoke(false)
        }
    }
}
