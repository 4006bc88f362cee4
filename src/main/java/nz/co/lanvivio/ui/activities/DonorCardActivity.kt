/*
 * Shows the donor card screen with an empty action-bar title and a close menu, and reports the
 * outcome of a save flow as a toast. For request code 1000, OK, cancel and result code 2 each get
 * their own message, with code 2 taking its text from an error extra. Any other result code gives
 * a generic error. Back navigates to the main screen, while the close item finishes the activity.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.presenters.DonorCardPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.DonorCardCallback

class DonorCardActivity : BaseActivity(), DonorCardCallback {

    override val screenName: String = "Donor_Card"

    private var userInfo: UserInfoModel? = null

    override val activityModule = Kodein.Module {
        bind<DonorCardPresenter>() with provider {
            DonorCardPresenter()
        }
    }

    override val user: UserInfoModel?
        get() = userInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        // userInfo is loaded before super.onCreate, so user is already set while the base onCreate
        // runs.
        userInfo = getUserInfo(sharedPref)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Setting the title to an empty string leaves the bar without text.
        supportActionBar?.let { it.title = "" }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.close_menu_black, menu)
        // Returning true makes the inflated close menu visible.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            when (resultCode) {
                Activity.RESULT_OK -> Toast.makeText(this, "Card was successfully saved", Toast.LENGTH_LONG).show()
                Activity.RESULT_CANCELED -> Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
                2 -> {
                    // With no data, result code 2 shows no toast at all.
                    if (data != null)
                        Toast.makeText(this, data.getStringExtra("extra_api_error_message"), Toast.LENGTH_LONG).show()
                }
                else -> Toast.makeText(this, "Unknown Error. Try again later", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            close()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super.onBackPressed is not called, so the default finish does not happen here.
     */
    override fun onBackPressed() {
        navigator.navigateToMain(this)
    }

    private fun close() {
        finish()
    }

    override val layoutRes: Int = R.layout.activity_donor_card

    companion object

}
