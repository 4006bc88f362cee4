// Stand-in for Kodein (dependency injection; the code is written for an older API than any served
// version): a small working container with the members the code calls. Kodein { bind<T>(tag) with
// provider {} / singleton {} }, Kodein.Module, import, extend, look-ups by type and tag (instance(),
// Container.nonNullProvider(Kodein.Bind)), TypeToken, lazy look-ups and KodeinInjector.
package com.github.salomonbrys.kodein

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** A built graph. Bindings are keyed by type and tag; a later binding for the same key replaces the earlier one. */
class Kodein private constructor(bindings: Map<Bind, Binding<*>>) {

    val _container = Container(this, bindings)

    /** Throws if nothing is bound for T and [tag]. */
    inline fun <reified T : Any> instance(tag: Any? = null): T = _container.nonNullProvider(bindOf<T>(tag))() as T

    data class Bind(val type: Type, val tag: Any?)

    class Module(val init: Builder.() -> Unit)

    class Builder internal constructor() {
        internal val bindingMap = LinkedHashMap<Bind, Binding<*>>()

        inline fun <reified T : Any> bind(tag: Any? = null) = TypeBinder<T>(bindOf<T>(tag))

        fun import(module: Module) = module.init(this)

        /** Takes over every binding of [kodein]; its singletons stay shared. */
        fun extend(kodein: Kodein) = bindingMap.putAll(kodein._container.bindingMap)

        inner class TypeBinder<T : Any>(private val bind: Bind) {
            infix fun with(binding: Binding<T>) {
                bindingMap[bind] = binding
            }
        }
    }

    /** Makes the instance for a look-up: a new one each time, or for a singleton the one made first. */
    class Binding<out T : Any>(private val singleton: Boolean, private val creator: Kodein.() -> T) {
        private var made: Any? = null

        @Suppress("UNCHECKED_CAST")
        fun get(kodein: Kodein): T = if (!singleton) kodein.creator() else synchronized(this) {
            (made ?: kodein.creator().also { made = it }) as T
        }
    }

    companion object {
        operator fun invoke(init: Builder.() -> Unit) = Kodein(Builder().apply(init).bindingMap)
    }
}

/** Look-ups by Kodein.Bind. Bindings run with the Kodein they were looked up in as receiver. */
class Container internal constructor(private val kodein: Kodein, internal val bindingMap: Map<Kodein.Bind, Kodein.Binding<*>>) {

    fun nonNullProvider(bind: Kodein.Bind): () -> Any {
        val binding = bindingMap[bind] ?: throw IllegalStateException("No binding found for $bind")
        return { binding.get(kodein) }
    }
}

/** Subclass with a fixed type argument; [type] is that argument, read from the generic superclass. */
abstract class TypeToken<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}

private val ptWrapperNeeded by lazy {
    object : TypeToken<List<String>>() {}.type != object : TypeToken<List<String>>() {}.type
}

/** True where two ParameterizedType objects for the same type don't compare equal on this platform. */
fun _needPTWrapper(): Boolean = ptWrapperNeeded

/** A ParameterizedType that compares by raw type, owner and arguments, whatever class the platform uses. */
class KodeinParameterizedType(private val type: ParameterizedType) : ParameterizedType by type {
    private val args get() = actualTypeArguments.map { if (it is ParameterizedType) KodeinParameterizedType(it) else it }

    override fun equals(other: Any?) = other is ParameterizedType && rawType == other.rawType &&
            ownerType == other.ownerType && args == KodeinParameterizedType(other).args

    override fun hashCode() = rawType.hashCode() * 31 + args.hashCode()

    override fun toString() = type.toString()
}

@PublishedApi
internal inline fun <reified T : Any> bindOf(tag: Any?): Kodein.Bind {
    val type = object : TypeToken<T>() {}.type
    return Kodein.Bind(if (type is ParameterizedType && _needPTWrapper()) KodeinParameterizedType(type) else type, tag)
}

/** Import names some files use; calls resolve to the members Kodein.Builder.bind and TypeBinder.with. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
inline fun <reified T : Any> Kodein.Builder.bind(tag: Any? = null) = bind<T>(tag)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
infix fun <T : Any> Kodein.Builder.TypeBinder<T>.with(binding: Kodein.Binding<T>) = this.with(binding)

fun <T : Any> Kodein.Builder.provider(creator: Kodein.() -> T) = Kodein.Binding(false, creator)

fun <T : Any> Kodein.Builder.singleton(creator: Kodein.() -> T) = Kodein.Binding(true, creator)

/** A Kodein got from [provider] on first use and then kept. */
class LazyKodein(provider: () -> Kodein) : () -> Kodein {
    private val kodein by lazy(provider)

    override fun invoke() = kodein
}

/** Property delegate: looks T up on first read. */
inline fun <reified T : Any> LazyKodein.instance(tag: Any? = null): Lazy<T> = lazy { invoke().instance<T>(tag) }

inline fun <reified T : Any> LazyKodein.lazyInstance(tag: Any? = null): Lazy<T> = instance(tag)

/** Property delegates made before a Kodein is given; each looks its instance up on first read after inject(). */
class KodeinInjector {
    @PublishedApi
    internal lateinit var injectedKodein: Kodein

    fun inject(kodein: Kodein) {
        injectedKodein = kodein
    }

    inline fun <reified T : Any> instance(tag: Any? = null): Lazy<T> = lazy { injectedKodein.instance<T>(tag) }
}
