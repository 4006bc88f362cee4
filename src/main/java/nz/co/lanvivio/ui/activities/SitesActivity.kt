/*
 * Hosts a sites list pane, titles the action bar from the VALUE_EXTRA string, and sends a clicked
 * site one of three ways. After creation it loads the user's info from sharedPref, and
 * onLocationClicked reads it to pick the branch, so a click before onPostCreate sees null and
 * skips the first branch. In select-only mode the chosen location goes back to the caller as an
 * activity result, under the key SuburbsActivity reads when it passes the choice on.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.SitesListPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.LocationListCallback
import nz.co.lanvivio.ui.fragments.SitesListFragment

class SitesActivity : SinglePaneActivity(), LocationListCallback {

    companion object {
        val VALUE_EXTRA = "value:extra"
        val MODE_EXTRA = "mode:extra"
    }

    private var userInfo: UserInfoModel? = null

    override fun onCreatePane() = SitesListFragment()

    override val activityModule = Kodein.Module {

        // A provider binding builds a fresh SitesListPresenter each time one is retrieved, rather
        // than sharing one instance.
        bind<SitesListPresenter>() with provider {
            SitesListPresenter()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.title = intent.getStringExtra(VALUE_EXTRA)


        userInfo = getUserInfo(sharedPref)
    }

    override val layoutRes: Int get() {
        return R.layout.activity_single_pane
    }

    override val screenName: String = "Location_List"

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.close_menu_white, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_close -> {
                navigator.navigateToLocations(this)
            }
        }
        // The base class result is returned whether or not a branch above handled the item.
        return super.onOptionsItemSelected(item)
    }

    override fun onLocationClicked(location: LocationViewModel) {
        // The match is case-sensitive, and a null userInfo or donation type compares false, so
        // those users fall through to the next checks.
        if ("PLATELETS".equals(userInfo?.donorDonationTypeID, ignoreCase = false)) {
            navigator.navigateToOurBloodCentres(this)
        } else if (!intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA") || (!intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false))) {
            navigator.navigateToBookAppointment(this, location)
        } else {
            val resultIntent = Intent().apply {
                putExtra("SELECTED_LOCATION_RESULT_EXTRA", location)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

}
