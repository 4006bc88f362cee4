/*
 * Lists regions in a RegionsListFragment pane and moves on to cities or sites through navigator.
 * When launched with SELECT_LOCATION_ONLY_EXTRA set true, those moves ask for a result; a location
 * sent back with RESULT_OK under SELECTED_LOCATION_RESULT_EXTRA is then passed straight on to this
 * activity's own caller, which ends this screen. Otherwise the lists are just browsed and nothing
 * is returned.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Parcelable
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.RegionsListPresenter
import nz.co.lanvivio.ui.callbacks.RegionsListCallback
import nz.co.lanvivio.ui.fragments.RegionsListFragment

class RegionsActivity : SinglePaneActivity(), RegionsListCallback {
    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    override val screenName: String = "Location_List"

    //// Dependencies ;)
    override val activityModule = Kodein.Module {
        bind<RegionsListPresenter>() with provider { RegionsListPresenter() }
    }

    ////// LIFE-CYCLE

    override fun onCreatePane(): Fragment {
        return RegionsListFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request codes 108 and 110 are handled the same way; any other code, a non-OK result
            // or missing data is ignored and the screen stays open.
            108 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // We got the location, now return the location result to the caller
                val locationSelected = data.getParcelableExtra<Parcelable>("SELECTED_LOCATION_RESULT_EXTRA")!!
                // The !! throws if the extra is absent, and the cast throws if the parcelable is
                // not a LocationViewModel.
                onLocationSelected(locationSelected as LocationViewModel)
            }

            110 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // We got the location, now return the location result to the caller
                val locationSelected = data.getParcelableExtra<Parcelable>("SELECTED_LOCATION_RESULT_EXTRA")!!
                onLocationSelected(locationSelected as LocationViewModel)
            }
        }
    }

    /////// CALLBACK IMPLEMENTATIONS

    override fun goToCities(regionName: String?) {
        // An absent extra and a false one both give plain navigation; only true asks for a result,
        // which comes back through onActivityResult.
        if (intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA") && intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false)) {
            navigator.navigateToCitiesForResult(regionName, this)
        } else {
            navigator.navigateToCities(regionName, this)
        }
    }


    override fun goToSites(regionId: Int, regionName: String?) {
        if (intent.hasExtra("SELECT_LOCATION_ONLY_EXTRA") && intent.getBooleanExtra("SELECT_LOCATION_ONLY_EXTRA", false)) {
            navigator.navigateToSitesForResult(regionId, regionName, this)
        } else {
            navigator.navigateToSites(regionId, regionName, this)
        }
    }

    ///// PRIVATE METHODS
    private fun onLocationSelected(location: LocationViewModel) {
        // we return the selected location
        val data = Intent()
        // Same key the results are read under, so a caller reading it gets the location just as
        // this activity did.
        data.putExtra("SELECTED_LOCATION_RESULT_EXTRA", location)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object
}
