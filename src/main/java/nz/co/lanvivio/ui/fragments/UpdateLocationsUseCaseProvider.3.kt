package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.UpdateLocationsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter

internal object UpdateLocationsUseCaseProvider : (Kodein) -> UpdateLocationsUseCase {
    override fun invoke(kodein: Kodein): UpdateLocationsUseCase {
        // instance() resolves by the declared type, so each annotation is required for the lookup.
        val privateAdapter: PrivateAdapter = kodein.instance()
        val publicAdapter: PublicAdapter = kodein.instance()
        val sharedPreferences: SharedPreferences = kodein.instance()
        val executionThread: ExecutionThread = kodein.instance()
        // Every invoke builds a new use case; the adapters and preferences come from the
        // container.
        return UpdateLocationsUseCase(privateAdapter, publicAdapter, sharedPreferences, executionThread)
    }
}
