// Stand-in for Kodein's Android helpers (older API than any served kodein-android): the
// application's graph, reached lazily from any Context.
package com.github.salomonbrys.kodein.android

import android.content.Context
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.LazyKodein

/** Implemented by the Application that holds the app graph. */
interface KodeinApplication {
    val kodein: Kodein
}

/** The graph of [context]'s application, fetched on first use, so this may run before the Context is attached. */
fun Context.lazyKodeinFromApp(context: Context = this) =
    LazyKodein { (context.applicationContext as KodeinApplication).kodein }
