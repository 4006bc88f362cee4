package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateAccountAndBookAppointmentRequestModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase

internal object FragmentModuleBindings : ((Kodein.Builder) -> Unit) {
    override fun invoke(builder: Kodein.Builder) {
        // These are providers, so every lookup builds a new use case. A lookup must give the same
        // tag and exact generic type or it will not match.
        builder.bind<UseCase<Void, Void>>("UpdateLocationsUseCase") with builder.provider(UpdateLocationsProvider)
        builder.bind<UseCase<String, LocationViewModel>>("GetDonationLocationByIdUseCase") with builder.provider(
            GetDonationLocationByIdProvider)
        // This and the next binding share a response type, so they are told apart by request type
        // and tag.
        builder.bind<NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>>(
            "BookAppointmentUseCase") with builder.provider(BookAppointmentUseCaseProvider)
        builder.bind<NetworkUseCase<UpdateAccountAndBookAppointmentRequestModel, ReserveConfirmResponseModel>>(
            "UpdateContactAndBookAppointmentUseCase") with builder.provider(UpdateContactAndBookAppointmentProvider)
    }
}
