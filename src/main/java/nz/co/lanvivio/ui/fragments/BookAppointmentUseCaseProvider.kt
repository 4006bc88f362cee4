/*
 * Builds a BookAppointmentUseCase from a Kodein container; as a function object, it can serve
 * wherever a (Kodein) -> BookAppointmentUseCase factory is expected.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.BookAppointmentUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object BookAppointmentUseCaseProvider : (Kodein) -> BookAppointmentUseCase {
    /**
     * Each call looks up the adapter, preferences, execution thread and session again and builds a
     * new use case; a missing binding throws before construction.
     */
    override fun invoke(kodein: Kodein): BookAppointmentUseCase {
        val adapter = kodein.instance<PrivateAdapter>()
        val preferences = kodein.instance<SharedPreferences>()
        val execution = kodein.instance<ExecutionThread>()
        val session = kodein.instance<ClientSession>()
        return BookAppointmentUseCase(adapter, preferences, execution, session)
    }
}
