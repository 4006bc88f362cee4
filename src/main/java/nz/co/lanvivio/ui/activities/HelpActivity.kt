/*
 * Shows the help and settings screen as rows for account, contact and information actions. Each
 * row is routed to the single onClick. That method lets BaseMenuActivity handle the view first,
 * then dispatches by id. The targets are navigator screens, a password change through
 * msalProvider, the dialler, an email composer or a custom tab. onResume shows the account rows
 * only when getUserInfo finds a stored user. Each external action logs a Firebase analytics event
 * before it launches.
 */
package nz.co.lanvivio.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.github.salomonbrys.kodein.Kodein

import kotlinx.android.synthetic.main.activity_help.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.openLinkInCustomTab
import nz.co.lanvivio.infrastructure.utils.getUserInfo

class HelpActivity : BaseMenuActivity() {

    override val screenName: String
        get() = "Settings"
    override val layoutRes: Int
        get() = R.layout.activity_help
    override val menuId: Int
        get() = R.id.action_nav_settings
    override val activityModule: Kodein.Module = Kodein.Module {}

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Every row registered here needs a matching branch in onClick, because ids with no branch
        // fall through the when and do nothing.
        change_password_layout.setOnClickListener(this)
        notifications_layout.setOnClickListener(this)
        phone_number_layout.setOnClickListener(this)
        web_url_layout.setOnClickListener(this)
        email_layout.setOnClickListener(this)
        facebook_contact_layout.setOnClickListener(this)
        terms_cond_layout.setOnClickListener(this)
        our_blood_centres_layout.setOnClickListener(this)
        stock_levels_layout.setOnClickListener(this)
    }

    /**
     * There are three tiers. First it tries ACTION_SENDTO with a mailto URI, which only email apps
     * match. If none resolves, it tries a generic ACTION_SEND carrying the address and subject as
     * extras. If that also fails, it shows a toast.
     */
    private fun onEmailClicked() {
        firebaseAnalytics.logEvent("NZBS_email", getBundleForEvent("Open_url"))
        val email = resources.getString(R.string.lbl_nz_blood_support_email)
        val subject = resources.getString(R.string.title_support_email_msg)
        val uriText = "mailto:$email?subject=$subject"
        val intent = Intent(android.content.Intent.ACTION_SENDTO)
        intent.data = Uri.parse(uriText)

        if (packageManager.resolveActivity(intent, 0) != null) {
            startActivity(intent)
        } else {
            // The mailto URI is dropped so the fallback intent is matched by its type and extras
            // alone.
            intent.data = null
            intent.action = Intent.ACTION_SEND
            intent.type = "*/*"
            // EXTRA_EMAIL takes a String array, so the single address is wrapped in one.
            val parts = arrayOf(email)
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, parts)
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject)
            if (packageManager.resolveActivity(intent, 0) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(this, "Not supported by this device", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // A null result means no signed-in user, and the account rows are hidden.
        val userInfoModel = getUserInfo(sharedPref)

        // This runs on every resume, so the rows follow sign-in changes made while the screen was
        // in the background.
        settings_text_view.visibility = if (userInfoModel == null) View.GONE else View.VISIBLE
        change_password_layout.visibility = if (userInfoModel == null) View.GONE else View.VISIBLE
        notifications_layout.visibility = if (userInfoModel != null) View.VISIBLE else View.GONE
    }

    /**
     * After logout this goes to the main screen instead of staying here.
     */
    override fun doPostLogoutAction() {
        super.doPostLogoutAction()
        navigator.navigateToMain(this)
    }

    override fun initDrawer() {
        super<BaseMenuActivity>.initDrawer()
    }

    override fun onClick(view: View?) {
        // The base handler sees every click before the row branches below.
        super<BaseMenuActivity>.onClick(view)
        when (view?.id) {
            R.id.change_password_layout -> {
                val userInfoModel = getUserInfo(sharedPref)
                // The email may be null when no user is stored, and the empty lambda ignores the
                // outcome.
                msalProvider.changePassword(this, userInfoModel?.email){}
            }
            R.id.notifications_layout -> navigator.navigateToNotificationSettings(this)
            R.id.phone_number_layout -> makePhoneCall()
            R.id.web_url_layout -> onWebsiteClicked()
            R.id.email_layout -> onEmailClicked()
            R.id.facebook_contact_layout -> onFacebookClicked()
            R.id.terms_cond_layout -> navigator.navigateToTermsConditions(this)
            R.id.our_blood_centres_layout -> navigator.navigateToOurBloodCentres(this)
            R.id.stock_levels_layout -> navigator.navigateToStockLevels(this)
        }
    }

    private fun onFacebookClicked() {
        firebaseAnalytics.logEvent("NZBS_facebook", getBundleForEvent("Open_url"))
        val facebookUrl = getString(R.string.url_contact_us)
        onLinkClicked(facebookUrl)
    }

    private fun onWebsiteClicked() {
        firebaseAnalytics.logEvent("NZBS_website", getBundleForEvent("Open_url"))
        val facebookUrl = getString(R.string.url_nz_blood_web)
        onLinkClicked(facebookUrl)
    }

    private fun makePhoneCall() {
        firebaseAnalytics.logEvent("Contact_us", getBundleForEvent("Call"))
        // ACTION_DIAL only opens the dialler with the number filled in, so it needs no call
        // permission and the user still places the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:0800 000 000"))

        // The resolve check covers devices with no dialler, such as many tablets, and shows a
        // toast instead of launching.
        if (packageManager.resolveActivity(intent, 0) != null) {
            startActivity(intent)
        } else {
            Toast.makeText(this, "Not supported by this device", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Both the website and Facebook rows open inside a custom tab through this helper.
     */
    private fun onLinkClicked(url: String) {
        openLinkInCustomTab(this, url)
    }
}
