package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetDonationLocationByIdUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetFavouriteLocationsUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetOurBloodCentresUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.SetFavouriteLocationsUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateFavouriteLocationsUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateOurBloodCentresUseCase
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.UpdateLocationsUseCase

/**
 * Registers the use-case bindings when invoked on a Kodein.Builder.
 */
class MyDonationLocationsFragmentModule : (Kodein.Builder) -> Unit {
    override fun invoke(it: Kodein.Builder) {
        with(it) {
            // Lookups must pass the same tag string. A provider binding builds a new instance on
            // every retrieval.
            bind<UpdateOurBloodCentresUseCase>("UpdateOurBloodCentresUseCase") with provider { UpdateOurBloodCentresUseCaseProvider(this) }
            bind<GetOurBloodCentresUseCase>("GetOurBloodCentresUseCase") with provider { GetOurBloodCentresUseCaseProvider(this) }
            bind<UpdateLocationsUseCase>("UpdateLocationsUseCase") with provider { UpdateLocationsUseCaseProvider(this) }
            bind<GetDonationLocationByIdUseCase>("GetDonationLocationByIdUseCase") with provider { GetDonationLocationByIdUseCaseProvider(this) }
            bind<UpdateFavouriteLocationsUseCase>("UpdateFavouriteLocationsUseCase") with provider { UpdateFavouriteLocationsUseCaseProvider(this) }
            bind<GetFavouriteLocationsUseCase>("GetFavouriteLocationsUseCase") with provider { GetFavouriteLocationsUseCaseProvider(this) }
            bind<SetFavouriteLocationsUseCase>("SetFavouriteLocationsUseCase") with provider { SetFavouriteLocationsProvider(this) }
        }
    }
}
