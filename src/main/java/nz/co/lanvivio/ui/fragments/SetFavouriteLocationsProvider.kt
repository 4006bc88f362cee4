/*
 * Builds a SetFavouriteLocationsUseCase by resolving four dependencies from a Kodein container in
 * a fixed order: a PrivateAdapter, SharedPreferences, an ExecutionThread and a ClientSession. Each
 * lookup repeats the same steps. It takes the Type held by a TypeToken and wraps it in
 * KodeinParameterizedType when it is parameterized and Kodein asks for wrapping. It rejects types
 * that are neither classes nor parameterized, then fetches a non-null untagged provider and casts
 * its result. The resolved values are passed to the use case constructor in that same order.
 */
package nz.co.lanvivio.ui.fragments

import android.content.SharedPreferences

import com.github.salomonbrys.kodein.Container
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.SetFavouriteLocationsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal object SetFavouriteLocationsProvider : (Kodein) -> SetFavouriteLocationsUseCase {
    override operator fun invoke(provider: Kodein): SetFavouriteLocationsUseCase {
        val container: Container = provider._container
        var type: Type = PrivateAdapterTypeToken().type
        // Wrap parameterized types when Kodein requires it
        if (type is ParameterizedType && _needPTWrapper()) {
            type = KodeinParameterizedType(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // nonNullProvider with a Bind of this type and a null tag selects the untagged binding.
        // Invoking it yields the adapter, and the cast fails if the binding gives another class.
        val adapter = container
            .nonNullProvider(
                Kodein.Bind(
                    type, null
                )
            )
            .invoke() as PrivateAdapter

        val container1: Container = provider._container
        // SharedPreferences has no type arguments, so its token yields a Class and skips the
        // wrapping branch.
        var type1: Type = SharedPreferencesTypeToken().type
        if (type1 is ParameterizedType && _needPTWrapper()) {
            type1 = KodeinParameterizedType(type1)
        } else if (type1 !is ParameterizedType && type1 !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val preferences = container1
            .nonNullProvider(
                Kodein.Bind(
                    type1, null
                )
            )
            .invoke() as SharedPreferences

        val container2: Container = provider._container
        var type2: Type = ExecutionThreadTypeToken().type
        if (type2 is ParameterizedType && _needPTWrapper()) {
            type2 = KodeinParameterizedType(type2)
        } else if (type2 !is ParameterizedType && type2 !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // Any failed lookup throws before the use case is built, so the dependencies after it are
        // never resolved.
        val thread = container2
            .nonNullProvider(
                Kodein.Bind(
                    type2, null
                )
            )
            .invoke() as ExecutionThread

        val container3: Container = provider._container
        var type3: Type = ClientSessionTypeToken().type
        if (type3 is ParameterizedType && _needPTWrapper()) {
            type3 = KodeinParameterizedType(type3)
        } else if (type3 !is ParameterizedType && type3 !is Class<*>) {
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        val session = container3
            .nonNullProvider(
                Kodein.Bind(
                    type3, null
                )
            )
            .invoke() as ClientSession

        // The argument order must match the constructor's parameters: adapter, preferences,
        // thread, session.
        return SetFavouriteLocationsUseCase(
            adapter,
            preferences,
            thread,
            session
        )
    }
}
