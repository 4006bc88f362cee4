package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.UpdateLocationsUseCase

internal object UpdateLocationsUseCaseProvider : (Kodein) -> UpdateLocationsUseCase {
    override fun invoke(kodein: Kodein): UpdateLocationsUseCase = kodein.run {
        // Each of the four instance() calls takes its type from the constructor parameter it
        // fills.
        UpdateLocationsUseCase(instance(), instance(), instance(), instance())
    }
}
