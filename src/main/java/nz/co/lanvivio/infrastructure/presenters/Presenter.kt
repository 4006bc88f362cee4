package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.KodeinInjector
import nz.co.lanvivio.ui.views.DefaultView

abstract class Presenter<T : DefaultView> {

    lateinit var view: T

    protected val injector = KodeinInjector()

    /** Lazy look-up in the view's Kodein once initialize() has run, for `by instance(tag)` in subclasses. */
    protected inline fun <reified T : Any> instance(tag: Any? = null): Lazy<T> = injector.instance(tag)

    /**
     * Call this first: view is lateinit and the injected use cases are resolved through this
     * injector.
     */
    open fun initialize(view: T) {
        this.view = view
        injector.inject(view.fragmentKodein)
    }

    abstract fun destroy()
}
