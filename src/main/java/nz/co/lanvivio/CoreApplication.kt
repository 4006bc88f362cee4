/*
 * Abstract application base that exposes a Kodein container through KodeinApplication, installs
 * MultiDex when the base context is attached, and on creation gives the application context to the
 * container's ContextFactory.
 */
package nz.co.lanvivio

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.android.KodeinApplication
import com.github.salomonbrys.kodein.instance

abstract class CoreApplication : MultiDexApplication(), KodeinApplication {

    override val kodein: Kodein = getKodein()

    override fun onCreate() {
        super.onCreate()
        getKodein().instance<ContextFactory>().setContext(applicationContext)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this)
    }

}

private fun getKodein(): Kodein = kodein
