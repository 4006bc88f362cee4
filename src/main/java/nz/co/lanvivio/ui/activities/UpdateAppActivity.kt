/*
 * Shows the upgrade prompt as a single UpdateAppFragment pane in its own layout, binds
 * UpdateAppPresenter through Kodein and forwards the fragment's store-page request to the
 * navigator.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.UpdateAppPresenter
import nz.co.lanvivio.ui.callbacks.UpdateAppCallback
import nz.co.lanvivio.ui.fragments.UpdateAppFragment

class UpdateAppActivity : SinglePaneActivity(), UpdateAppCallback {

    private val ANALYTICS_SCREEN_NAME: String ="Upgrade_Available_Screen"



   override val screenName: String = ANALYTICS_SCREEN_NAME


    override val activityModule: Kodein.Module = Kodein.Module {
        bind<UpdateAppPresenter>() with provider { UpdateAppPresenter() }
    }

    override fun onCreatePane(): Fragment {
        return UpdateAppFragment()
    }

    override fun goToPlayStorePage() {
        navigator.navigateToPlayStorePage(this)
    }

    /**
     * Session expiry is deliberately ignored here, so no navigation or logout happens on this
     * screen.
     */
    override fun onSessionExpired() {

    }

    override val layoutRes: Int
        get() = R.layout.activity_update

}
