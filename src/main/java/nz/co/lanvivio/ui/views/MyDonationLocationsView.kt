/*
 * Contract for the donation locations screen. It has a default location area with its own
 * container, layout and loading state, and a favourites list with its own loading state. It also
 * navigates to booking or login. The user is nullable, and list items can be disabled and
 * re-enabled.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel

interface MyDonationLocationsView : LoadDataView {

    val user: UserInfoModel?

    fun showDefaultLocationLayoutContainer()
    fun hideDefaultLocationLayoutContainer()

    fun showDefaultLocationLayout()
    fun hideDefaultLocationLayout()

    fun showDefaultLocationLoading()
    fun hideDefaultLocationLoading()

    fun showFavouriteLocationsLoading()
    fun hideFavouriteLocationsLoading()

    /**
     * Both outcomes arrive as callbacks, so the caller acts on the user's choice without the view
     * knowing what removal does.
     */
    fun showRemoveLocationMessage(onRemove: () -> Unit, onCancel: () -> Unit)
    fun goToBookAppointmentScreen(location: LocationViewModel)
    fun goToLoginScreen()
    fun requestServerErrorBanner()

    fun disableListItems()
    fun enableListItems()

    fun updateDefaultDonationLocationDetails(ourBloodCentreModel: OurBloodCentreViewModel)

    /**
     * Overloaded: the default location may be given as a blood centre model or as a general
     * location model.
     */
    fun updateDefaultDonationLocationDetails(locationModel: LocationViewModel)

    /**
     * Station locations and blood centres arrive as separate lists, together with a message type
     * and an eligibility flag for the screen to show.
     */
    fun updateFavouriteLocationDetails(
        stationLocationModels: List<LocationViewModel>,
        ourBloodCentreModels: List<OurBloodCentreViewModel>,
        messageType: MessageType,
        isEligibleForDonation: Boolean
    )

    /**
     * Selects which message accompanies the favourites: ADD_ENABLED or MAX_REACHED.
     */
    enum class MessageType {
        ADD_ENABLED,
        MAX_REACHED
    }
}
