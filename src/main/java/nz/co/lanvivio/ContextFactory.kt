package nz.co.lanvivio

import android.content.Context

/**
 * Holds the application context for the graph's bindings; CoreApplication.onCreate sets it, so it
 * is null before then.
 */
class ContextFactory {

    @JvmField
    var context: Context? = null

    fun getContext(): Context? = context

    fun setContext(context: Context?) {
        this.context = context
    }
}
