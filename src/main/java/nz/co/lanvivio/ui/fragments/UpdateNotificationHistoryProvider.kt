/*
 * Builds an UpdateNotificationHistoryUseCase from a Kodein container, resolving three dependencies
 * through their own token classes. Unlike the milestones provider it needs no ContextFactory, only
 * adapter, execution thread and session, in that constructor order. Each lookup goes through
 * resolve, which normalises the token's Type and asks the container for a non-null provider.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Container
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationHistoryUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * As an object that is a function from Kodein to the use case, it can serve directly as a factory.
 */
internal object UpdateNotificationHistoryProvider: (Kodein) -> UpdateNotificationHistoryUseCase {
    /**
     * Each invocation builds new tokens and re-resolves all three dependencies, so it returns a
     * new use case each time.
     */
    override fun invoke(ctx: Kodein): UpdateNotificationHistoryUseCase
            = UpdateNotificationHistoryUseCase(
            resolve(ctx._container, UpdateNotificationPrivateAdapterToken().type) as PrivateAdapter,
            resolve(ctx._container, UpdateNotificationExecutionThreadToken().type) as ExecutionThread,
            resolve(ctx._container, UpdateNotificationClientSessionToken().type) as ClientSession
    )

    // Wraps parameterized types when Kodein needs it and rejects tokens that are neither parameterized nor classes
    private fun resolve(container: Container, tokenType: Type): Any {
        var type = tokenType
        // All three tokens here name plain classes, so their types skip this wrapping and are used
        // as they are.
        if (type is ParameterizedType && _needPTWrapper()) {
            type = KodeinParameterizedType(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            // A Type that is neither a Class nor a ParameterizedType, such as a wildcard, stops
            // construction here.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Passing a null tag asks for the untagged binding of this type only.
        return container.nonNullProvider(Kodein.Bind(type, null)).invoke()
    }
}
