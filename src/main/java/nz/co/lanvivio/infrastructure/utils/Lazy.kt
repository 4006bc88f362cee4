/*
 * Property delegate that computes its value once from the owner and property on first read. The
 * private EMPTY marker, rather than null, means "not yet computed", so a null result is cached
 * too.
 */
package nz.co.lanvivio.infrastructure.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class Lazy<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private object EMPTY
    private var value: Any? = EMPTY
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return if (value == EMPTY) {
            value = initializer(thisRef, property)
            value as V
        }
        else value as V
    }
}
