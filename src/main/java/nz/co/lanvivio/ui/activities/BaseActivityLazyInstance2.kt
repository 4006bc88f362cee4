/*
 * Resolves a Navigator instance from Kodein on demand. Each invoke fetches Kodein from the
 * supplied function and reads its container. It then turns BaseActivityNavigatorTypeToken into a
 * reflective type key and asks the container for the provider bound to that type and tag.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.Container
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinParameterizedType
import com.github.salomonbrys.kodein._needPTWrapper
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

public class BaseActivityLazyInstance2(private val kodeinProvider: () -> Kodein, private val tag: Any?) : () -> Any {
    override fun invoke() : Any {
        val kodein = kodeinProvider()
        val container : Container = kodein._container

        // Parameterized types may need Kodein's wrapper; anything else must be a plain class
        val type : Type = BaseActivityNavigatorTypeToken().type
        val realType : Type = if (type is ParameterizedType && _needPTWrapper())
            KodeinParameterizedType(type)
        else if (type is ParameterizedType || type is Class<*>)
            type
        else
            throw RuntimeException("Invalid TypeToken; must specify type parameters")

        // The lookup and the provider call repeat on every invoke, because this class keeps no
        // result between calls.
        return container.nonNullProvider(Kodein.Bind(realType, tag))()
    }
}
