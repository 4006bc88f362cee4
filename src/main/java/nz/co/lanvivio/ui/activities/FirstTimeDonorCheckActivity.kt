/*
 * Shows an eligibility check for first-time donors: a paragraph with one tappable phrase that
 * opens an external quiz, and a button that confirms the user is eligible. Setup runs in
 * onPostCreate. It wires the button and builds the styled paragraph. Confirming logs an analytics
 * event, hands back RESULT_OK with "eligible_extra" set to true, and finishes the activity. The
 * calling screen receives that result.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import com.github.salomonbrys.kodein.Kodein

import kotlinx.android.synthetic.main.activity_first_time_donor.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent

class FirstTimeDonorCheckActivity : BaseActivity(), View.OnClickListener {
    override val screenName: String
        get() = "First_Time_Donor_Screen"
    override val layoutRes: Int
        get() = R.layout.activity_first_time_donor
    /**
     * Empty module: this screen adds no bindings of its own.
     */
    override val activityModule: Kodein.Module = Kodein.Module {}

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
        eligible_button.setOnClickListener(this)
        buildTopLabel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns true for every item, so no menu item reaches the superclass handler.
        return true
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.eligible_button -> continueBooking()
        }
    }

    private fun buildTopLabel() {
        // The suffix must appear inside this paragraph, because its position decides where the
        // link goes.
        val topParagraph = getString(R.string.eligibility_string_01)
        val clickableString = getString(R.string.eligibility_string_01_suffix)

        val spannable = SpannableString(topParagraph)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openEligibleQuizURL()
            }
        }
        // Only the first occurrence is linked. For example, a 10-character suffix found at index
        // 40 gives the range 40 to 50, with the end excluded.
        val startIndexTermsConditions = topParagraph.indexOf(clickableString)
        val endIndexTermsConditions = startIndexTermsConditions + clickableString.length
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.blueHyperlink))
        // The click span and the colour span share the same range, so the link text is blue.
        spannable.setSpan(clickableSpan, startIndexTermsConditions, endIndexTermsConditions, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(colorSpan, startIndexTermsConditions, endIndexTermsConditions, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        top_paragraph_text.text = spannable

        // Without LinkMovementMethod, the TextView ignores taps on the ClickableSpan.
        top_paragraph_text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun continueBooking() {
        firebaseAnalytics.logEvent("First_time_donor", getBundleForEvent("Select_yes"))
        val resultIntent = Intent()
        resultIntent.putExtra("eligible_extra", true)
        // The Intent carries the boolean back to the caller, for example through onActivityResult.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun openEligibleQuizURL() {
        val url = "https://www.donor-service.example/become-a-donor/am-i-eligible/eligibility-quiz/"
        // ACTION_VIEW with a web URI lets the system choose which app shows the quiz.
        val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(urlIntent)
    }
}
