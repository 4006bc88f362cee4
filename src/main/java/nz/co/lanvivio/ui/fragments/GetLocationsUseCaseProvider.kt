/*
 * Creates a GetLocationsUseCase from a Kodein container; the object itself serves as the factory
 * function.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetLocationsUseCase

internal object GetLocationsUseCaseProvider : (Kodein) -> GetLocationsUseCase {
    override fun invoke(kodein: Kodein): GetLocationsUseCase = kodein.run {
        // The constructor's parameter type decides which binding instance() fetches.
        GetLocationsUseCase(instance())
    }
}
