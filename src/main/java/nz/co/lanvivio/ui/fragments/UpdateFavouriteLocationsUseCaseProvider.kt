package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateFavouriteLocationsUseCase

internal object UpdateFavouriteLocationsUseCaseProvider : (Kodein) -> UpdateFavouriteLocationsUseCase {
    override fun invoke(kodein: Kodein): UpdateFavouriteLocationsUseCase = kodein.run {
        // Each instance() is typed by the constructor parameter it fills, and all three must be
        // bound.
        UpdateFavouriteLocationsUseCase(instance(), instance(), instance())
    }
}
