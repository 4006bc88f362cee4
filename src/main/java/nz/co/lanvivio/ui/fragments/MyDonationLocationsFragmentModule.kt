/*
 * Registers the donation-locations use cases with Kodein, acting as a function applied to a Kodein
 * builder. Each use case is bound by its full generic interface type plus a string tag, and a
 * lookup must match both. Because every binding uses provider, each retrieval builds a fresh
 * instance rather than sharing one. Each factory is handed the injection context as this.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

class MyDonationLocationsFragmentModule : (Kodein.Builder) -> Unit {
    override fun invoke(it: Kodein.Builder) {
        with(it) {
            // Kodein keeps the generic arguments in the bound type, so a lookup must ask for
            // ArrayList here, not List.
            bind<NetworkUseCase<Void, ArrayList<OurBloodCentreResponseModel>>>("UpdateOurBloodCentresUseCase") with provider { UpdateOurBloodCentresUseCaseProvider(this) }
            bind<UseCase<Void, ArrayList<OurBloodCentreViewModel>>>("GetOurBloodCentresUseCase") with provider { GetOurBloodCentresUseCaseProvider(this) }
            bind<UseCase<Void, Void>>("UpdateLocationsUseCase") with provider { UpdateLocationsUseCaseProvider(this) }
            bind<UseCase<String, LocationViewModel>>("GetDonationLocationByIdUseCase") with provider { GetDonationLocationByIdUseCaseProvider(this) }
            // Void? arguments make a different type from Void, so retrieval must also use the
            // nullable form.
            bind<UseCase<Void?, Void?>>("UpdateFavouriteLocationsUseCase") with provider { UpdateFavouriteLocationsUseCaseProvider(this) }
            bind<UseCase<Void, List<LocationViewModel>>>("GetFavouriteLocationsUseCase") with provider { GetFavouriteLocationsUseCaseProvider(this) }
            bind<UseCase<List<String>, Void?>>("SetFavouriteLocationsUseCase") with provider { SetFavouriteLocationsProvider(this) }
        }
    }
}
