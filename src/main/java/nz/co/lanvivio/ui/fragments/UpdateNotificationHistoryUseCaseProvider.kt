/*
 * Builds an UpdateNotificationHistoryUseCase by fetching a PrivateAdapter, an ExecutionThread and
 * a ClientSession from the Kodein container. Each lookup key comes from a token class whose
 * reflected type is checked, possibly wrapped, and paired with a null tag. The resolved values are
 * handed to the constructor in the same order they were fetched.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationHistoryUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object UpdateNotificationHistoryUseCaseProvider : Function1<Kodein, UpdateNotificationHistoryUseCase> {
    override fun invoke(kodein: Kodein): UpdateNotificationHistoryUseCase                                                                                    {
        val container = kodein._container
        var adapterType: Type = UpdateNotificationHistoryPrivateAdapterToken().type
        // For UpdateNotificationHistoryPrivateAdapterToken the type is the PrivateAdapter class,
        // so it is neither wrapped nor rejected. The same holds for the thread and session tokens
        // below.
        if (adapterType is ParameterizedType && _needPTWrapper()) {
            adapterType = KodeinParameterizedType(adapterType)
        } else if (adapterType !is ParameterizedType && adapterType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Kodein.Bind with a null tag matches only an untagged binding. The provider is called
        // right away rather than kept, so every invoke resolves fresh from the container.
        val adapter = container.nonNullProvider(Kodein.Bind(adapterType, null)).invoke() as PrivateAdapter
        var threadType: Type = UpdateNotificationHistoryExecutionThreadToken().type
        if (threadType is ParameterizedType && _needPTWrapper()) {
            threadType = KodeinParameterizedType(threadType)
        } else if (threadType !is ParameterizedType && threadType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val thread = container.nonNullProvider(Kodein.Bind(threadType, null)).invoke() as ExecutionThread
        var sessionType: Type = UpdateNotificationHistoryClientSessionToken().type
        if (sessionType is ParameterizedType && _needPTWrapper()) {
            sessionType = KodeinParameterizedType(sessionType)
        } else if (sessionType !is ParameterizedType && sessionType !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val session = container.nonNullProvider(Kodein.Bind(sessionType, null)).invoke() as ClientSession
        // The arguments must stay in adapter, thread, session order to match the constructor's
        // parameters.
        return UpdateNotificationHistoryUseCase(adapter, thread, session)
        }
}
