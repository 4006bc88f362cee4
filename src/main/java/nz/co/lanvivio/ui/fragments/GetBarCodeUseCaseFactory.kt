/*
 * Resolves the dependencies a GetBarCodeUseCase needs from a Kodein container and combines them
 * with the hosting fragment's current activity to build one. For each of PublicAdapter,
 * SharedPreferences and ExecutionThread, invoke turns a TypeToken into a reflective Type and wraps
 * it in an untagged Kodein.Bind key. It then asks the container for a provider of that key, calls
 * the provider and casts the result. Nothing is cached between calls, so each invoke repeats every
 * lookup and constructs a new use case.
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
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetBarCodeUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter

/** Kodein provider that builds a [GetBarCodeUseCase] from the container's bindings and the fragment's activity. */
internal class GetBarCodeUseCaseFactory(
        private val fragment: MainFragment
): (Kodein) -> GetBarCodeUseCase {

    /**
     * Every lookup goes through provider._container. The values are gathered in the order the use
     * case's constructor expects them, and any failed lookup or cast stops construction.
     */
    override fun invoke(provider: Kodein): GetBarCodeUseCase {
        val adapterContainer = provider._container
        // The anonymous TypeToken subclass records PublicAdapter as its generic supertype
        // argument, so .type recovers it at runtime despite erasure. Because no type arguments are
        // written, the result is a plain Class and the first branch below is taken.
        val adapterTokenType: Type = object : TypeToken<PublicAdapter>() {}.type
        val adapterType = if (adapterTokenType !is ParameterizedType) {
            if (adapterTokenType is Class<*>) {
                adapterTokenType
            } else {
                throw RuntimeException("Invalid TypeToken; must specify type parameters")
            }
        } else {
            // Only parameterized types reach this point. When _needPTWrapper() is true, the type
            // is wrapped in KodeinParameterizedType before it becomes a key.
            if (_needPTWrapper()) {
                KodeinParameterizedType(adapterTokenType)
            } else {
                adapterTokenType
            }
        }
        // A null tag selects the untagged binding for this type.
        val adapterBind = Kodein.Bind(adapterType, null)
        // nonNullProvider returns a provider function, which is called immediately. If the
        // container has no binding for this key, the lookup fails here and no use case is built.
        val adapterInstance = adapterContainer.nonNullProvider(adapterBind)()
        val paramPublicAdapter = adapterInstance as PublicAdapter
        // The activity is read at each invoke rather than at construction, so the use case gets
        // whatever activity the fragment holds at that moment.
        val paramActivity: Activity = fragment.activity
        val preferencesContainer = provider._container
        // The same resolution steps are repeated for SharedPreferences, and then for
        // ExecutionThread.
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

        // Arguments are positional: adapter, activity, preferences, thread.
        return nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetBarCodeUseCase(
                paramPublicAdapter,
                paramActivity,
                paramSharedPreferences,
                paramExecutionThread
        )
    }
}
