/*
 * Builds an UpdateNotificationSettingsUseCase from the activity of the MainFragment passed at
 * construction plus four dependencies resolved from a Kodein container: a PrivateAdapter,
 * SharedPreferences, an ExecutionThread and a ClientSession. invoke reads the activity first. For
 * each dependency it then derives a reflective Type from a TypeToken and turns it into an untagged
 * Kodein.Bind key. It calls the container's provider for that key and casts the result. The
 * fragment reference is the only state kept, and every invoke repeats all lookups and returns a
 * new use case.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.SharedPreferences
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein.TypeToken
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationSettingsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/** Kodein provider that builds an [UpdateNotificationSettingsUseCase] from the container's bindings and the fragment's activity. */
internal class UpdateNotificationSettingsUseCaseFactory(
        private val fragment: MainFragment
): (Kodein) -> UpdateNotificationSettingsUseCase {

    /**
     * Values are collected in the same order the use case's constructor takes them, starting with
     * the activity. A lookup that fails stops invoke before anything is built.
     */
    override fun invoke(provider: Kodein): UpdateNotificationSettingsUseCase {
        // The activity is read from the fragment on every call, not captured when the factory is
        // created, so it reflects the fragment's current activity.
        val paramActivity: Activity = fragment.activity
        val adapterContainer = provider._container
        val adapterTokenType: Type = object : TypeToken<PrivateAdapter>() {}.type
        // A TypeToken of the non-generic PrivateAdapter yields a Class, so the first branch
        // returns it unchanged. Only a parameterized type reaches the _needPTWrapper() check.
        val adapterType = if (adapterTokenType !is ParameterizedType) {
            if (adapterTokenType is Class<*>) {
                adapterTokenType
            } else {
                // This is thrown only when the token's type is neither a Class nor a
                // ParameterizedType.
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
        } else {
            if (_needPTWrapper()) {
                KodeinParameterizedType(adapterTokenType)
            } else {
                adapterTokenType
            }
        }
        // A null tag limits the lookup to the binding registered without a tag.
        val adapterBind = Kodein.Bind(adapterType, null)
        // The provider function from nonNullProvider is called at once. With no matching binding
        // in the container, this call fails and construction never happens.
        val adapterInstance = adapterContainer.nonNullProvider(adapterBind)()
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
        // The same key-building steps apply to SharedPreferences, then to ExecutionThread and
        // ClientSession, each through provider._container.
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
        // The session is fetched after the thread so the collected values follow constructor
        // order.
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

        // Positional order: activity, adapter, preferences, thread, session.
        return nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationSettingsUseCase(
                paramActivity,
                paramPrivateAdapter,
                paramSharedPreferences,
                paramExecutionThread,
                paramClientSession
        )
    }
}
