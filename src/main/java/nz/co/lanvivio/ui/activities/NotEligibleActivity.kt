/*
 * Shows a screen with two buttons that each open a URL from string resources in a custom tab, and
 * sends the user to the main screen when they close it. It needs no extra dependencies, so its
 * Kodein module is empty. The close menu item and the back button both go through close(), which
 * navigates to main.
 */
package nz.co.lanvivio.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button

import com.github.salomonbrys.kodein.Kodein

import kotlinx.android.synthetic.main.activity_not_eligible.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab

class NotEligibleActivity : BaseActivity(), View.OnClickListener {

    override val layoutRes = R.layout.activity_not_eligible
    override val screenName = "Not_Eligible"

    override val activityModule: Kodein.Module = Kodein.Module {}


    override fun onClick(view: View?) {
        // A null view gives a null id and matches no branch, so the click is ignored.
        when (view?.id) {
            R.id.join_us_button -> {
                onLinkButtonClicked(getString(R.string.url_contact_us))
            }
            R.id.volunteer_button -> {
                onLinkButtonClicked(getString(R.string.url_volunteer))
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after super.onPostCreate, so the action bar already exists. Clearing its title
        // leaves the bar blank.
        supportActionBar?.title = ""
        (join_us_button as Button).setOnClickListener(this)
        (volunteer_button as Button).setOnClickListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.close_menu_black, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            close()
        }
        // close() has already started navigation. The item is still passed to super, and super's
        // result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so back never simply finishes this screen. It always navigates to main
     * instead.
     */
    override fun onBackPressed() {
        close()
    }

    private fun close() {
        navigator.navigateToMain(this)
    }

    private fun onLinkButtonClicked(url: String) {
        openLinkInCustomTab(this, url)
    }
}
