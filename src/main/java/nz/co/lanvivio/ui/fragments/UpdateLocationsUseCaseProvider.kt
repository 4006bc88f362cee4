/*
 * Turns a Kodein container into an UpdateLocationsUseCase, which needs the private and the public
 * network adapter as well as preferences, an execution thread and the client session.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.sharedNetworkUseCases.UpdateLocationsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * As a function object this can be passed wherever a (Kodein) -> UpdateLocationsUseCase is
 * expected; each call resolves all five dependencies again.
 */
internal object UpdateLocationsUseCaseProvider : (Kodein) -> UpdateLocationsUseCase {
    override fun invoke(kodein: Kodein): UpdateLocationsUseCase {
        val privateAdapter = kodein.instance<PrivateAdapter>()
        // The variable named adapter holds the PublicAdapter; the PrivateAdapter resolved above is
        // a separate binding and goes first in the constructor call.
        val adapter = kodein.instance<PublicAdapter>()
        val sharedPreferences = kodein.instance<SharedPreferences>()
        val execution = kodein.instance<ExecutionThread>()
        val clientSession = kodein.instance<ClientSession>()
        return UpdateLocationsUseCase(privateAdapter, adapter, sharedPreferences, execution, clientSession)
    }
}
