/*
 * Hosts a suburbs list pane titled from the "region:extra" string and passes a picked region on to
 * the sites screen. With the select-only flag true, it opens sites for a result. A RESULT_OK that
 * comes back under request code 110 is copied into this activity's own result under the same key,
 * and the activity finishes, so the choice travels back to whoever started this screen. Without
 * the flag, sites opens normally and nothing is returned.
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
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.SuburbsListPresenter
import nz.co.lanvivio.ui.callbacks.SuburbsListCallback
import nz.co.lanvivio.ui.fragments.SuburbsListFragment

class SuburbsActivity : SinglePaneActivity(), SuburbsListCallback {

    companion object {}

    override fun onCreatePane() = SuburbsListFragment()

    override val activityModule = Kodein.Module {

        bind<SuburbsListPresenter>() with provider {
            SuburbsListPresenter()
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.title = intent.getStringExtra("region:extra")
    }

    override val layoutRes: Int get() {
        return R.layout.activity_single_pane
    }

    /**
     * Reports the same screen name as SitesActivity.
     */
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
        // Returned after the when, so the base class still sees every item, including home and
        // close.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 110: request code of the site selection started for a result
        if (requestCode == 110) {
            // Cancelled or failed results, and a null data intent, leave this activity open with
            // no result set.
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    // The extra must be present, because a RESULT_OK without it makes the non-null
                    // assertion throw.
                    onLocationSelected(it.getParcelableExtra("SELECTED_LOCATION_RESULT_EXTRA")!!
                    )
                }
            }
        }
    }

    private fun onLocationSelected(location: LocationViewModel) {
        val result = Intent().apply {
            putExtra("SELECTED_LOCATION_RESULT_EXTRA", location)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun goToSites(regionId: Int, regionName: String?) {
        if (!intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA") || (!intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false))) {
            navigator.navigateToSites(regionId, regionName, this)
        } else {
            navigator.navigateToSitesForResult(regionId, regionName, this)
        }
    }

}
