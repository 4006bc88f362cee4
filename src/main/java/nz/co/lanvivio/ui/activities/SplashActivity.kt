/*
 * Splash screen that hosts SplashFragment and forwards its callbacks to navigator. On each
 * creation it clears the stored locations and last-update preference while the stored flag reads
 * false.
 */
package nz.co.lanvivio.ui.activities

import android.os.Bundle
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.SplashPresenter
import nz.co.lanvivio.infrastructure.utils.forceClearLocationsAndLastUpdateLocationsPreference
import nz.co.lanvivio.infrastructure.utils.getDidForceClearLocationsAndLastUpdateLocationsPreference
import nz.co.lanvivio.ui.callbacks.SplashCallback
import nz.co.lanvivio.ui.fragments.SplashFragment

class SplashActivity : SinglePaneActivity(), SplashCallback {

    override fun onCreatePane() = SplashFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checked on every creation, recreations included, and the clear call runs only while the
        // getter returns false.
        if (!getDidForceClearLocationsAndLastUpdateLocationsPreference(sharedPref)) {
            forceClearLocationsAndLastUpdateLocationsPreference(sharedPref)
        }
    }

    override val layoutRes = R.layout.activity_splash

    override fun goToMainActivity() {
        navigator.navigateToMain(this)
    }

    override fun goToAppUpdateActivity() = navigator.navigateToUpgradeAvailable(this)

    /**
     * Left empty, so an expired session causes no navigation from this screen.
     */
    override fun onSessionExpired() {
    }

    override val activityModule = Kodein.Module {
        bind<SplashPresenter>() with provider {
            SplashPresenter()
        }
    }

    override val screenName: String = "Splash_Screen"
}
