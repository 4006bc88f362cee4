/*
 * Registers the fragment layer's use cases in a Kodein builder, each under a string tag and as a
 * provider, so every retrieval runs its factory again and yields a new instance. Six factories are
 * separate objects that take the container, while the favourites setter is built inline from four
 * untagged lookups. Because the object is a function of Kodein.Builder, it can be passed where a
 * module's builder lambda is expected.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateAccountAndBookAppointmentRequestModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.SetFavouriteLocationsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object FragmentModuleBindings : ((Kodein.Builder) -> Unit) {
    override fun invoke(builder: Kodein.Builder) {
        // The tag is part of the binding key, so a caller gets this factory only by asking for
        // this exact generic type together with this tag.
        builder.bind<UseCase<String, LocationViewModel>>("GetDonationLocationByIdUseCase") with builder.provider(
            GetDonationLocationByIdUseCaseProvider)
        builder.bind<NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>>(
            "BookAppointmentUseCase") with builder.provider(BookAppointmentUseCaseProvider)
        builder.bind<NetworkUseCase<UpdateAccountAndBookAppointmentRequestModel, ReserveConfirmResponseModel>>(
            "UpdateContactAndBookAppointmentUseCase") with builder.provider(UpdateContactAndBookAppointmentProvider)

        // Inside run the builder is the receiver, so bind and provider here make the same calls as
        // above without the builder prefix.
        builder.run {
            bind<UseCase<String, ArrayList<LocationViewModel>>>("GetLocationsUseCase") with provider(GetLocationsUseCaseProvider)

            bind<UseCase<Void, Void>>("UpdateLocationsUseCase") with provider(UpdateLocationsUseCaseProvider)

            bind<UseCase<Void?, Void?>>("UpdateFavouriteLocationsUseCase") with provider(UpdateFavouriteLocationsUseCaseProvider)

            bind<UseCase<Void, List<LocationViewModel>>>("GetFavouriteLocationsUseCase") with provider(GetFavouriteLocationsUseCaseProvider)

            bind<UseCase<List<String>, Void?>>("SetFavouriteLocationsUseCase") with provider {
                // These lookups run each time the use case is requested, not when it is bound, so
                // all four dependencies need untagged bindings somewhere in the container.
                val adapter = instance<PrivateAdapter>()
                val sharedPreferences = instance<SharedPreferences>()
                val executionThread = instance<ExecutionThread>()
                val session = instance<ClientSession>()

                SetFavouriteLocationsUseCase(adapter, sharedPreferences, executionThread, session)
            }

        }
    }
}
