/*
 * Builds a GetFavouriteLocationsUseCase from a Kodein instance by resolving its one
 * ExecutionThread dependency. The object is itself a function from Kodein to the use case, so it
 * can be passed where a factory is expected. It reads the Type held by a TypeToken and wraps it if
 * Kodein asks for that, then fetches a non-null provider bound to that type with no tag.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Container
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetFavouriteLocationsUseCase

internal object GetFavouriteLocationsProvider : (Kodein) -> GetFavouriteLocationsUseCase {
    override operator fun invoke(provider: Kodein): GetFavouriteLocationsUseCase {
        val container: Container = provider._container
        var type: Type = ExecutionThreadTypeToken().type
        // Wrap parameterized types when Kodein requires it
        if (type is ParameterizedType && _needPTWrapper()) {
            type = KodeinParameterizedType(type)
        } else if (type !is ParameterizedType && type !is Class<*>) {
            // Only a raw Class or a ParameterizedType is accepted; any other Type, such as a type
            // variable, stops the build here.
            throw RuntimeException("Invalid TypeToken; must specify type parameters")
        }
        // The provider runs once per call, and its result is cast, so a binding of another class
        // fails with ClassCastException.
        return GetFavouriteLocationsUseCase(
            container
                .nonNullProvider(
                    Kodein.Bind(
                        type, null
                    )
                )
                .invoke() as ExecutionThread
        )
    }
}
