/*
 * Supplies a factory function that resolves the public adapter, execution thread and client
 * session from the given Kodein. It builds an UpdateOurBloodCentresUseCase from them, and each
 * invocation creates a new use case.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateOurBloodCentresUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * Builds the use case from the untagged adapter, thread and session bindings, as
 * MyDonationLocationsFragment does inline.
 */
internal object UpdateOurBloodCentresUseCaseProvider : (Kodein) -> UpdateOurBloodCentresUseCase {
    /**
     * Kodein throws if any of the three bindings is missing, so this can only run once the graph
     * that holds them is in place.
     */
    override fun invoke(kodein: Kodein): UpdateOurBloodCentresUseCase = UpdateOurBloodCentresUseCase(
            kodein.instance<PublicAdapter>(),
            kodein.instance<ExecutionThread>(),
            kodein.instance<ClientSession>()
    )
}
