/*
 * Builds the app-wide Kodein container, where every binding is a singleton built on first request
 * and then reused. Many bindings read the Android Context from the ContextFactory singleton. The
 * network adapters wrap HTTP clients that resolve further bindings, such as ClientSession, when
 * they are first built. ContextFactory's context must be set before any binding that dereferences
 * it is first resolved.
 */
package nz.co.lanvivio

import android.content.SharedPreferences
import android.content.res.AssetManager
import android.content.res.Resources
import android.preference.PreferenceManager
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.singleton
import com.google.gson.Gson
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.executors.JobExecutionThread
import nz.co.lanvivio.infrastructure.executors.PostExecutionThread
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultipleImpl
import nz.co.lanvivio.infrastructure.navigation.Navigator
import nz.co.lanvivio.infrastructure.network.CertificateAssetManager
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PrivateHttpClient
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.PublicHttpClient
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.network.session.ClientSessionImpl
import nz.co.lanvivio.infrastructure.sync.FavouriteLocationsSyncer
import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

val kodein = Kodein {

    bind<ContextFactory>() with singleton { ContextFactory() }
    bind<Navigator>() with singleton { Navigator() }
    bind<SharedPreferences>() with singleton { PreferenceManager.getDefaultSharedPreferences(instance<ContextFactory>().context) }

    // The !! throws NullPointerException if this is first resolved while ContextFactory has no
    // context. The same holds for the other context!! bindings.
    bind<Resources>() with singleton { instance<ContextFactory>().context!!.resources }

    // The untyped instance() calls resolve their types from the constructor's parameter types.
    bind<ClientSession>() with singleton { ClientSessionImpl(instance(), instance()) }
    bind<CertificateAssetManager>() with singleton { CertificateAssetManager(instance<ContextFactory>().context!!) }
    bind<PublicAdapter>() with singleton { PublicAdapter.get(PublicHttpClient.create(instance<ContextFactory>().context!!, instance())) }
    bind<PrivateAdapter>() with singleton {
        PrivateAdapter.get(
            PrivateHttpClient.create(
                instance<ClientSession>(),
                instance<ContextFactory>().context!!,
                instance(),
                instance()
            )
        )
    }

    // This is an anonymous subclass with no overrides, so it takes all of PostExecutionThread's
    // default behaviour.
    bind<PostExecutionThread>() with singleton { object : PostExecutionThread() {} }

    bind<JobExecutionThread>() with singleton { JobExecutionThread() }
    bind<FavouriteLocationsSyncer>() with singleton { FavouriteLocationsSyncer() }

    // Work subscribes on an executor-backed scheduler, and results are delivered on the Android
    // main thread.
    bind<ExecutionThread>() with singleton {
        object : ExecutionThread() {
            /**
             * Each read builds a new Scheduler over a new JobExecutionThread, not the singleton
             * bound above.
             */
            override val subscribeThread: Scheduler
                get() = Schedulers.from(JobExecutionThread())

            override val observerThread: Scheduler
                get() = AndroidSchedulers.mainThread()
        }
    }

    bind<AssetManager>() with singleton { instance<ContextFactory>().context!!.assets }

    // This shares the same SharedPreferences singleton that is bound from the default preferences.
    bind<MsalProviderMultiple>() with singleton { MsalProviderMultipleImpl(instance<SharedPreferences>()) }

    bind<Gson>() with singleton { Gson() }
}
