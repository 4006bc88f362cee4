/*
 * Assembles an UpdateFavouriteLocationsUseCase by taking four dependencies from Kodein, namely the
 * private adapter, shared preferences, execution thread and client session, then passing them to
 * the constructor in that order.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateFavouriteLocationsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object UpdateFavouriteLocationsUseCaseProvider : (Kodein) -> UpdateFavouriteLocationsUseCase {
    override fun invoke(kodein: Kodein): UpdateFavouriteLocationsUseCase {
        // The declared type on each val tells instance() which binding to fetch, since there is no
        // constructor call here to infer it from.
        val privateAdapter: PrivateAdapter = kodein.instance()
        val sharedPreferences: SharedPreferences = kodein.instance()
        val executionThread: ExecutionThread = kodein.instance()
        val clientSession: ClientSession = kodein.instance()
        return UpdateFavouriteLocationsUseCase(privateAdapter, sharedPreferences, executionThread, clientSession)
    }
}
