/*
 * Builds an UpdateContactAndBookAppointmentUseCase from four untagged container lookups.
 * FragmentModuleBindings registers it as a provider under a tag, so each retrieval runs these
 * lookups again and creates a new instance.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

import android.content.SharedPreferences

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateContactAndBookAppointmentUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * Provides a NetworkUseCase<UpdateAccountAndBookAppointmentRequestModel, ReserveConfirmResponseModel>
 */
internal object UpdateContactAndBookAppointmentProvider : (Kodein) -> UpdateContactAndBookAppointmentUseCase {
    /**
     * The argument order must match the use case's constructor: adapter, preferences, thread, then
     * session, the same order used for SetFavouriteLocationsUseCase.
     */
    override fun invoke(kodein: Kodein) = UpdateContactAndBookAppointmentUseCase(
        kodein.instance<PrivateAdapter>(),
        kodein.instance<SharedPreferences>(),
        kodein.instance<ExecutionThread>(),
        kodein.instance<ClientSession>())
}
