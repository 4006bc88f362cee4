/*
 * Creates a GetFavouriteLocationsUseCase from a Kodein container; the object itself is the
 * (Kodein) -> factory function.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetFavouriteLocationsUseCase

internal object GetFavouriteLocationsUseCaseProvider : (Kodein) -> GetFavouriteLocationsUseCase {
    override fun invoke(kodein: Kodein): GetFavouriteLocationsUseCase = kodein.run {
        // instance() fetches the binding whose type matches the constructor's parameter.
        GetFavouriteLocationsUseCase(instance())
    }
}
