/*
 * Shows the terms of use from an HTML file bundled in the app's assets, inside a WebView, with an
 * up arrow that goes back.
 */
package nz.co.lanvivio.ui.activities

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import com.github.salomonbrys.kodein.Kodein

import nz.co.lanvivio.R

class TermsConditionsActivity : BaseActivity() {

    override val screenName = "Terms_of_use"

    override val activityModule = Kodein.Module {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        // The page is loaded in onPostCreate, after onCreate has finished.
        findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/lanvivio_tc.html")
    }

    /**
     * Every menu item is reported as handled, but only home does anything.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return true
    }

    /**
     * The layout comes from nz.co.lanvivio.app.R, while the web_view id above comes from
     * nz.co.lanvivio.R.
     */
    override val layoutRes: Int
        get() = nz.co.lanvivio.app.R.layout.activity_terms_conditions
}
