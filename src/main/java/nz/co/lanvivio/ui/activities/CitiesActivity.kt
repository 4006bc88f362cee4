/*
 * Shows a region's city list in the single-pane shell and routes each pick onward.
 * SELECT_LOCATION_ONLY_EXTRA decides whether the next list, sites or suburbs, opens normally or
 * for a result. In the result case, a site chosen further down comes back through
 * onActivityResult. It is then returned at once to this screen's own caller, and this screen
 * closes.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.CitiesListPresenter
import nz.co.lanvivio.ui.callbacks.CitiesListCallback
import nz.co.lanvivio.ui.fragments.CitiesListFragment

class CitiesActivity : SinglePaneActivity(), CitiesListCallback {

    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    override val screenName: String = "Location_List"

    /**
     * A provider binding, so each lookup creates a new CitiesListPresenter.
     */
    override val activityModule = Kodein.Module {
        bind<CitiesListPresenter>() with provider { CitiesListPresenter() }
    }

    override fun onCreatePane(): Fragment = CitiesListFragment()

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The title is null when the caller passes no region:extra.
        supportActionBar?.title = intent.getStringExtra("region:extra")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.close_menu_white, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // Close jumps to the locations screen instead of stepping back one screen.
            R.id.action_close -> navigator.navigateToLocations(this)
        }
        // Both handled items still fall through to the base handler, and its return value is what
        // gets reported.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 109: suburbs and 110: sites, both opened for a result in select-only mode. The chosen
        // site is passed on to whoever started this screen.
        if ((requestCode == 109 || requestCode == 110) && resultCode == Activity.RESULT_OK && data != null) {
            // The !! throws if an OK result lacks the extra. A cancelled result or null data is
            // ignored, and this screen stays open.
            onLocationSelected(data.getParcelableExtra("SELECTED_LOCATION_RESULT_EXTRA")!!)
        }
    }

    /**
     * The site goes back under the same key it arrived with, so every level of the chain reads one
     * key.
     */
    private fun onLocationSelected(location: LocationViewModel) {
        val result = Intent().apply {
            putExtra("SELECTED_LOCATION_RESULT_EXTRA", location)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * cityName may be null; it is passed on unchanged.
     */
    override fun goToSites(cityId: Int, cityName: String?) {
        // Same mode test as RegionsActivity: only SELECT_LOCATION_ONLY_EXTRA set to true opens the
        // next list for a result.
        if (intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false)) {
            navigator.navigateToSitesForResult(cityId, cityName, this)
        } else {
            navigator.navigateToSites(cityId, cityName, this)
        }
    }

    override fun goToSuburbs(cityId: String?) {
        if (intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false)) {
            navigator.navigateToSuburbsForResult(cityId, this)
        } else {
            navigator.navigateToSuburbs(cityId, this)
        }
    }
}
