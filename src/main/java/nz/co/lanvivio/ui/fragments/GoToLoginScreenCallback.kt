/*
 * Function object that hides the given fragment's loading indicator when invoked with a Boolean.
 */
package nz.co.lanvivio.ui.fragments

class GoToLoginScreenCallback(private val fragment: MyDonationLocationsFragment): (Boolean) -> Unit {
    override fun invoke(hasAuthorised: Boolean) {
        fragment.hideLoading()
    }
}
