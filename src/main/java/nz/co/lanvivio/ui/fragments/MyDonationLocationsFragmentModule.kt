package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider

/**
 * Registers the use-case bindings when invoked on a Kodein.Builder.
 */
class MyDonationLocationsFragmentModule : (Kodein.Builder) -> Unit {
    override fun invoke(it: Kodein.Builder) {
        with(it) {
            // Lookups must pass the same tag string. A provider binding builds a new instance on
            // every retrieval.
            bind<UpdateOurBloodCentresUseCase>("UpdateOurBloodCentresUseCase") with provider { UpdateOurBloodCentresUseCaseProvider() }
            bind<GetOurBloodCentresUseCase>("GetOurBloodCentresUseCase") with provider { GetOurBloodCentresUseCaseProvider() }
            bind<UpdateLocationsUseCase>("UpdateLocationsUseCase") with provider { UpdateLocationsUseCaseProvider() }
            bind<GetDonationLocationByIdUseCase>("GetDonationLocationByIdUseCase") with provider { GetDonationLocationByIdUseCaseProvider() }
            bind<UpdateFavouriteLocationsUseCase>("UpdateFavouriteLocationsUseCase") with provider { UpdateFavouriteLocationsUseCaseProvider() }
            bind<GetFavouriteLocationsUseCase>("GetFavouriteLocationsUseCase") with provider { GetFavouriteLocationsUseCaseProvider() }
            bind<SetFavouriteLocationsUseCase>("SetFavouriteLocationsUseCase") with provider { SetFavouriteLocationsUseCaseProvider() }
        }
    }
}
