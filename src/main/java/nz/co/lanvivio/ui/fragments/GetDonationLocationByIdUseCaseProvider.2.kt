package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetDonationLocationByIdUseCase

internal object GetDonationLocationByIdUseCaseProvider : (Kodein) -> GetDonationLocationByIdUseCase{
    override fun invoke(kodein: Kodein): GetDonationLocationByIdUseCase {
        // The ExecutionThread annotation tells instance() which binding to resolve; without it the
        // type cannot be inferred.
        val foreground: ExecutionThread = kodein.instance()
        return GetDonationLocationByIdUseCase(foreground)
    }
}
