/*
 * Supplies a GetUserInfoUseCase from a Kodein container, through a function object that can stand
 * in for a factory lambda.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object GetUserInfoUseCaseProvider : (Kodein) -> GetUserInfoUseCase {
    /**
     * Resolves five bindings in constructor order; each must be registered in the container passed
     * in, or the Kodein lookup throws at call time.
     */
    override fun invoke(kodein: Kodein): GetUserInfoUseCase = GetUserInfoUseCase(
            kodein.instance<PrivateAdapter>(),
            kodein.instance<SharedPreferences>(),
            kodein.instance<MsalProviderMultiple>(),
            kodein.instance<ExecutionThread>(),
            kodein.instance<ClientSession>()
    )
}
