/*
 * Builds a MarkNotificationHistoryUseCase from three untagged Kodein bindings: PrivateAdapter,
 * ExecutionThread and ClientSession. Each is found through the type reflected from its own token
 * class. The three lookups repeat the same check, wrap and fetch steps, in the order of the
 * constructor's parameters. If any check or lookup fails, the method stops before the use case is
 * built.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.MarkNotificationHistoryUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object MarkNotificationHistoryUseCaseProvider : Function1<Kodein, MarkNotificationHistoryUseCase> {
    override fun invoke(kodein: Kodein): MarkNotificationHistoryUseCase                                                                              {
        val container = kodein._container
        var adapterType: Type = MarkNotificationHistoryPrivateAdapterToken().type
        // A plain class type such as PrivateAdapter passes both tests unchanged. Only generic
        // types can be wrapped, and wildcard or type-variable types end in the RuntimeException.
        if (adapterType is ParameterizedType && _needPTWrapper()) {
            adapterType = KodeinParameterizedType(adapterType)
        } else if (adapterType !is ParameterizedType && adapterType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The provider is invoked at once, so each call of invoke takes whatever instance the
        // binding yields at that moment. The cast assumes the binding returns a PrivateAdapter.
        val adapter  = container.nonNullProvider(Kodein.Bind(adapterType, null)).invoke() as PrivateAdapter
        var threadType: Type = MarkNotificationHistoryExecutionThreadToken().type
        if (threadType is ParameterizedType && _needPTWrapper()) {
            threadType = KodeinParameterizedType(threadType)
        } else if (threadType !is ParameterizedType && threadType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val thread   = container.nonNullProvider(Kodein.Bind(threadType, null)).invoke() as ExecutionThread
        var sessionType: Type = MarkNotificationHistoryClientSessionToken().type
        if (sessionType is ParameterizedType && _needPTWrapper()) {
            sessionType = KodeinParameterizedType(sessionType)
        } else if (sessionType !is ParameterizedType && sessionType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val session  = container.nonNullProvider(Kodein.Bind(sessionType, null)).invoke() as ClientSession
        return MarkNotificationHistoryUseCase(adapter, thread, session)
        }
}
