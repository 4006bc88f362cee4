/*
 * Builds an UpdateMilestonesUseCase by pulling four dependencies out of a Kodein container, one
 * per token class. Each token's reflected Type goes through resolve, which turns it into an
 * untagged binding key and asks the container for a non-null provider. The results are cast and
 * passed in constructor order: adapter, context factory, execution thread, then session.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Container
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateMilestonesUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * Implementing the function type lets this single stateless object be used wherever a Kodein
 * factory lambda is expected.
 */
internal object UpdateMilestonesProvider: (Kodein) -> UpdateMilestonesUseCase {
    /**
     * Every call makes fresh token instances and resolves all four dependencies again; nothing is
     * cached here.
     */
    override fun invoke(ctx: Kodein): UpdateMilestonesUseCase
            = UpdateMilestonesUseCase(
            resolve(ctx._container, UpdateMilestonesPrivateAdapterToken().type) as PrivateAdapter,
            resolve(ctx._container, UpdateMilestonesContextFactoryToken().type) as ContextFactory,
            resolve(ctx._container, UpdateMilestonesExecutionThreadToken().type) as ExecutionThread,
            resolve(ctx._container, UpdateMilestonesClientSessionToken().type) as ClientSession
    )

    // Wraps parameterized types when Kodein needs it and rejects tokens that are neither parameterized nor classes
    private fun resolve(container: Container, tokenType: Type): Any {
        var type = tokenType
        // None of the four tokens here carries type arguments, so each yields a plain Class, skips
        // this branch and is looked up unchanged.
        if (type is ParameterizedType && _needPTWrapper()) {
            type = KodeinParameterizedType(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            // Only a Type that is neither a Class nor a ParameterizedType reaches this, such as a
            // type variable.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // A null tag matches only the untagged binding, so a tagged binding of the same type is
        // never chosen here.
        return container.nonNullProvider(Kodein.Bind(type, null)).invoke()
    }
}
