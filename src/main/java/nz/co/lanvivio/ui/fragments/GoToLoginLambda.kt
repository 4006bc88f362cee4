/*
 * Turns a Boolean decision into a login attempt: true runs the fragment's callback login behind a
 * loading indicator, false reports false to onSuccess at once.
 */
package nz.co.lanvivio.ui.fragments

internal class GoToLoginLambda(private val fragment: LocationsMapFragment,
                               private val onSuccess: (Boolean) -> Unit
): ((Boolean) -> Unit) {

    override fun invoke(goToLogin: Boolean) {

        if (goToLogin) {
            fragment.showLoading()
            fragment.callback?.postLogin({
                isLoggedIn ->
                fragment.hideLoading()
                onSuccess(isLoggedIn)
            }) {
                // The second handler also clears the loading indicator and reports false.
                fragment.hideLoading()
                onSuccess(false)
            }
        } else {

            onSuccess(false)
        }
    }
}
