/*
 * Shows the notification settings screen as one NotificationSettingsFragment pane and answers
 * NotificationSettingsCallback with the stored user info. That info is read from shared
 * preferences once in onCreate and kept in userInfo, which the user property returns. The Kodein
 * module supplies both notification presenters.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.os.Bundle
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.presenters.NotificationSettingsOreoPresenter
import nz.co.lanvivio.infrastructure.presenters.NotificationSettingsPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.NotificationSettingsCallback
import nz.co.lanvivio.ui.fragments.NotificationSettingsFragment

class NotificationSettingsActivity : SinglePaneActivity(), NotificationSettingsCallback {

    private var userInfo: UserInfoModel? = null

    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    override val screenName: String = "Notifications"

    //// Dependencies ;)

    override val activityModule = Kodein.Module {
        // Both presenters are bound with provider, so each retrieval builds a fresh instance
        // rather than sharing one.
        bind<NotificationSettingsPresenter>() with provider { NotificationSettingsPresenter() }
        bind<NotificationSettingsOreoPresenter>() with provider { NotificationSettingsOreoPresenter() }
    }

    ////// LIFE-CYCLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read only here, after super.onCreate; before this user returns null, and later changes
        // to the stored info are not seen.
        userInfo = getUserInfo(sharedPref)
    }

    override fun onCreatePane(): Fragment {
        return NotificationSettingsFragment()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home triggers back navigation, yet the item is still passed on to super, whose
            // result is returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /////// CALLBACK IMPLEMENTATIONS

    override val user: UserInfoModel?
        get() = userInfo

}
