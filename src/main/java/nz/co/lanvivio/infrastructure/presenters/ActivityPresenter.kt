/*
 * Base presenter holding a view and Kodein injector; call initialize before reading view or any
 * injected value.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinInjector

abstract class ActivityPresenter<T : Any> {

    lateinit var view: T

    protected val injector = KodeinInjector()
    
    fun initialize(view: T, kodein: Kodein) {
        this.view = view
        injector.inject(kodein)
    }
}
