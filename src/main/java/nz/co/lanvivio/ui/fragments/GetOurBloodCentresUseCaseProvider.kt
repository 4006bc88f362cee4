/*
 * Builds a GetOurBloodCentresUseCase from a Kodein container, as a stateless singleton that can be
 * passed wherever a (Kodein) -> GetOurBloodCentresUseCase factory is expected.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetOurBloodCentresUseCase

internal object GetOurBloodCentresUseCaseProvider : (Kodein) -> GetOurBloodCentresUseCase{
    override fun invoke(kodein: Kodein): GetOurBloodCentresUseCase {
        // The declared ExecutionThread type is what tells the generic instance() call which
        // binding to fetch.
        val foreground: ExecutionThread = kodein.instance()
        return GetOurBloodCentresUseCase(foreground)
    }
}
