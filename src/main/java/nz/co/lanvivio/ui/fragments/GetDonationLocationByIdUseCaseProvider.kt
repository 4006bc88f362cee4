package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetDonationLocationByIdUseCase

/**
 * Only the execution thread comes from the container; each invoke builds a new use case from it.
 */
internal object GetDonationLocationByIdUseCaseProvider : (Kodein) -> GetDonationLocationByIdUseCase {
    override fun invoke(kodein: Kodein): GetDonationLocationByIdUseCase {
        val execution = kodein.instance<ExecutionThread>()
        return GetDonationLocationByIdUseCase(execution)
    }
}
