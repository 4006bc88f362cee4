/*
 * Adapts either a LocationViewModel or an OurBloodCentreViewModel into one shape for favourites,
 * keeping the source LocationViewModel in model.
 */
package nz.co.lanvivio.infrastructure.data.view

/**
 * View model for favourite locations
 */
data class FavouriteLocationViewModel(val siteId: String,
                                      val siteName: String?,
                                      val siteAddress: String?,
                                      val siteDetails: String?,
                                      val isBloodCentre: Boolean,
                                      val model: LocationViewModel)
{
    companion object
    {
        fun mapFromLocationViewModel(model: LocationViewModel): FavouriteLocationViewModel
        {
            // availableDates fills siteDetails, and isBloodCentre is true only when typeOfSite
            // equals "Centre" exactly.
            return FavouriteLocationViewModel(
                model.siteId,
                model.siteName,
                model.address,
                model.availableDates,
                model.typeOfSite.equals("Centre"),
                model
            )
        }

        fun mapFromOurBloodCentreViewModel(model: OurBloodCentreViewModel, locationViewModel: LocationViewModel): FavouriteLocationViewModel
        {
            // siteId comes from locationViewModel, the phone number fills siteDetails, and
            // isBloodCentre is always true.
            return FavouriteLocationViewModel(
                locationViewModel.siteId,
                model.donorCentreName,
                model.address,
                model.phoneNumber,
                true,
                locationViewModel
            )
        }
    }
}
