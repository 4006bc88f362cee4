/*
 * Shows an OurBloodCentresFragment as the single pane and, when it reports a centre click, opens
 * that centre's link in a custom tab; null or empty links are ignored.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.text.TextUtils
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.OurBloodCentresPresenter
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.ui.callbacks.OurBloodCentresCallback
import nz.co.lanvivio.ui.fragments.OurBloodCentresFragment

class OurBloodCentresActivity : SinglePaneActivity(), OurBloodCentresCallback {

    override val layoutRes: Int
        get() = R.layout.activity_single_pane

    override val screenName: String = "Blood_Donor_Centres"

    //// Dependencies ;)
    override val activityModule = Kodein.Module {
        bind<OurBloodCentresPresenter>() with provider { OurBloodCentresPresenter() }
    }

    ////// LIFE-CYCLE

    override fun onCreatePane(): Fragment {
        return OurBloodCentresFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Always true, so every menu item counts as handled here and super never sees it.
        return true
    }

    /////// CALLBACK IMPLEMENTATIONS
    override fun onBloodCentreClicked(url: String?) {
        // TextUtils.isEmpty is true for null as well as an empty string, so by the cast below url
        // is a non-null, non-empty string.
        if (!TextUtils.isEmpty(url)) {
            onBloodCentreLinkClicked(url as String)
        }
    }

    private fun onBloodCentreLinkClicked(url: String) {
        openLinkInCustomTab(this, url)
    }
}
