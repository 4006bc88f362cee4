/*
 * Gives each fragment its own dependency container, layered on the hosting activity's container
 * when that activity is a BaseActivity. It also fetches the analytics instance at creation and
 * sends error and warning messages to the activity while attached, if the activity implements
 * ErrorCallback. It destroys the presenter whenever the view is torn down.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.View
import com.github.salomonbrys.kodein.Kodein
import com.google.firebase.analytics.FirebaseAnalytics
import nz.co.lanvivio.infrastructure.presenters.Presenter
import nz.co.lanvivio.ui.activities.BaseActivity
import nz.co.lanvivio.ui.callbacks.ErrorCallback
import nz.co.lanvivio.ui.views.DefaultView

abstract class BaseFragment : Fragment(), DefaultView {
    /**
     * Imported after the activity's bindings are extended. It is read only when kodein is first
     * accessed.
     */
    abstract val fragmentModule: Kodein.Module

    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    abstract val presenter: Presenter<out DefaultView>?

    private var errorCallback: ErrorCallback? = null

    /**
     * Built lazily, so it must first be read while the fragment is attached. Under any other
     * activity type the container holds only fragmentModule's bindings.
     */
    val kodein: Kodein by lazy {
        Kodein {
            if (activity is BaseActivity) {
                extend((activity as BaseActivity).kodein)
            }
            import(fragmentModule)
        }
    }

    /**
     * The activity is the error sink only between attach and detach. Messages sent outside that
     * window are dropped silently.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is ErrorCallback) {
            errorCallback = activity
        }
    }

    /**
     * Throws whenever the fragment currently has no view, for example before onCreateView has
     * returned one.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

    override fun onDetach() {
        super.onDetach()
        errorCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs each time the view goes away, not only when the fragment is destroyed. A null
        // presenter is skipped.
        presenter?.destroy()
    }

    override val fragmentKodein: Kodein
        get() = kodein

    /**
     * Errors go out with the fixed title "Error", while warnings below pass a null title.
     */
    override fun showErrorMessage(message: String) {
        errorCallback?.showErrorMessage("Error", message)
    }

    override fun onArchitectureError(errorNumber: Int, message: String) {
        // intentionally blank
    }

    open fun showWarningMessage(message: String) {
        errorCallback?.showErrorMessage(null, message)
    }

    open fun getContextCompat(): Context {
        return activity
    }
}
