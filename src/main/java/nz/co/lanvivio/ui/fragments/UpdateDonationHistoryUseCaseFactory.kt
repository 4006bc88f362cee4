/*
 * Builds an UpdateDonationHistoryUseCase by resolving its four dependencies from a Kodein
 * container: a PrivateAdapter, SharedPreferences, an ExecutionThread and a ClientSession. Because
 * it is an object with no constructor parameters, it holds no state and needs no fragment. Each
 * dependency goes through the same steps. A TypeToken gives the reflective Type, and a Class is
 * used as is. A parameterized type is wrapped in KodeinParameterizedType when required. The result
 * becomes an untagged Kodein.Bind key, and the provider for that key is called and its result
 * cast. Every invoke repeats all four lookups and returns a new use case.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateDonationHistoryUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/** Kodein provider that builds an [UpdateDonationHistoryUseCase] from the container's bindings. */
internal object UpdateDonationHistoryUseCaseFactory: (Kodein) -> UpdateDonationHistoryUseCase {

    /**
     * The lookups run in constructor order, so each param value lines up with the positional
     * argument it feeds at the end. A missing binding or failed cast aborts before construction.
     */
    override fun invoke(provider: Kodein): UpdateDonationHistoryUseCase {
        val adapterContainer = provider._container
        // PrivateAdapter is written without type arguments, so the token's type is a Class and
        // passes the first check unchanged.
        val adapterTokenType: Type = object : TypeToken<PrivateAdapter>() {}.type
        val adapterType = if (adapterTokenType !is ParameterizedType) {
            if (adapterTokenType is Class<*>) {
                adapterTokenType
            } else {
                // This branch is reached only for a Type that is neither a Class nor a
                // ParameterizedType, such as a wildcard or a type variable.
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
        } else {
            if (_needPTWrapper()) {
                KodeinParameterizedType(adapterTokenType)
            } else {
                adapterTokenType
            }
        }
        // This is an untagged key, so a PrivateAdapter binding registered under a tag would not
        // match it.
        val adapterBind = Kodein.Bind(adapterType, null)
        val adapterInstance = adapterContainer.nonNullProvider(adapterBind)()
        // The provider's result is not statically typed, so the cast restores the type. A binding
        // of an unrelated type would throw ClassCastException here.
        val paramPrivateAdapter = adapterInstance as PrivateAdapter
        val preferencesContainer = provider._container
        val preferencesTokenType: Type = object : TypeToken<SharedPreferences>() {}.type
        val preferencesType = if (preferencesTokenType !is ParameterizedType) {
            if (preferencesTokenType is Class<*>) {
                preferencesTokenType
            } else {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
        } else {
            if (_needPTWrapper()) {
                KodeinParameterizedType(preferencesTokenType)
            } else {
                preferencesTokenType
            }
        }
        val preferencesBind = Kodein.Bind(preferencesType, null)
        val preferencesInstance = preferencesContainer.nonNullProvider(preferencesBind)()
        val paramSharedPreferences = preferencesInstance as SharedPreferences
        val threadContainer = provider._container
        val threadTokenType: Type = object : TypeToken<ExecutionThread>() {}.type
        val threadType = if (threadTokenType !is ParameterizedType) {
            if (threadTokenType is Class<*>) {
                threadTokenType
            } else {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
        } else {
            if (_needPTWrapper()) {
                KodeinParameterizedType(threadTokenType)
            } else {
                threadTokenType
            }
        }
        val threadBind = Kodein.Bind(threadType, null)
        val threadInstance = threadContainer.nonNullProvider(threadBind)()
        val paramExecutionThread = threadInstance as ExecutionThread
        // The session is resolved last, after the thread, matching its position as the fourth
        // constructor argument.
        val sessionContainer = provider._container
        val sessionTokenType: Type = object : TypeToken<ClientSession>() {}.type
        val sessionType = if (sessionTokenType !is ParameterizedType) {
            if (sessionTokenType is Class<*>) {
                sessionTokenType
            } else {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
        } else {
            if (_needPTWrapper()) {
                KodeinParameterizedType(sessionTokenType)
            } else {
                sessionTokenType
            }
        }
        val sessionBind = Kodein.Bind(sessionType, null)
        val sessionInstance = sessionContainer.nonNullProvider(sessionBind)()
        val paramClientSession = sessionInstance as ClientSession

        // Positional order: adapter, preferences, thread, session.
        return nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateDonationHistoryUseCase(
                paramPrivateAdapter,
                paramSharedPreferences,
                paramExecutionThread,
                paramClientSession
        )
    }
}
