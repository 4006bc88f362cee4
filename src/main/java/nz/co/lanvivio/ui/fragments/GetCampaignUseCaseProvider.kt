/*
 * Supplies a GetCampaignUseCase built from a Kodein container, through a singleton function
 * object.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetCampaignUseCase

internal object GetCampaignUseCaseProvider : (Kodein) -> GetCampaignUseCase {
    /**
     * Each call resolves the ExecutionThread binding and returns a new use case.
     */
    override fun invoke(kodein: Kodein): GetCampaignUseCase = GetCampaignUseCase(
            kodein.instance<ExecutionThread>()
    )
}
