/*
 * Renders one past donation as a list row. bind parses the stored timestamp and shows it as a long
 * date, sets the site name, and shows one coloured tag for each donation type named in the type
 * text. The companion factory inflates item_donation_history and wraps it, so the adapter creates
 * rows through create and fills them through bind.
 */
package nz.co.lanvivio.ui.adapters.viewholders.donationhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.DonationHistoryViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.ui.adapters.listeners.OnDonationHistoryItemListener

class DonationHistoryViewHolder(
    view: View,
    listener: OnDonationHistoryItemListener
) : BaseDonationHistoryViewHolder(view, listener) {

    private val viewItem by bindView<View>(R.id.item)
    private val dateTextView by bindView<TextView>(R.id.date_text_view)
    private val siteNameTextView by bindView<TextView>(R.id.site_name_text_view)
    private val wholeBloodTagLayout by bindView<CardView>(R.id.whole_blood_tag_layout)
    private val plasmaTagLayout by bindView<CardView>(R.id.plasma_tag_layout)
    private val plateletTagLayout by bindView<CardView>(R.id.platelet_tag_layout)
    private val otherTagLayout by bindView<CardView>(R.id.other_tag_layout)
    private val therapeuticTagLayout by bindView<CardView>(R.id.therapeutic_tag_layout)
    private val therapeuticTagLayoutTextView by bindView<TextView>(R.id.therapeutic_tag_layout_text_view)

    private lateinit var item: DonationHistoryViewModel

    override fun bind(item: DonationHistoryViewModel) {
        this.item = item
        // donationDate must be a String in the yyyy-MM-dd'T'HH:mm:ss pattern; the cast throws if
        // it is null or of another type.
        val date = parseStringDate("yyyy-MM-dd'T'HH:mm:ss", item.donationDate as String)

        // Reformats to weekday, day of month, full month name and year for display.
        dateTextView.text = convertDateToString("EEEE, d MMMM yyyy", date)
        siteNameTextView.text = item.donationSiteName

        // Each check is a case-insensitive substring test on the same text, so several tags can
        // show at once, e.g. "Whole Blood, Plasma" shows two; a null donationType hides every tag.
        val showWholeBloodTagLayout = item.donationType?.contains("WHOLE BLOOD", true) ?: false
        val showPlasmaTagLayout = item.donationType?.contains("PLASMA", true) ?: false
        val showPlateletTagLayout = item.donationType?.contains("PLATELETS", true) ?: false
        val showOtherTagLayout = item.donationType?.contains("OTHER", true) ?: false
        val showTherapeuticTagLayout = item.donationType?.contains("THERAPEUTIC", true) ?: false

        wholeBloodTagLayout.visibility = if (showWholeBloodTagLayout) View.VISIBLE else View.GONE
        plasmaTagLayout.visibility = if (showPlasmaTagLayout) View.VISIBLE else View.GONE
        plateletTagLayout.visibility = if (showPlateletTagLayout) View.VISIBLE else View.GONE
        otherTagLayout.visibility = if (showOtherTagLayout) View.VISIBLE else View.GONE
        therapeuticTagLayout.visibility = if (showTherapeuticTagLayout) View.VISIBLE else View.GONE
        // The therapeutic tag shows the raw donationType text rather than a fixed label.
        if (showTherapeuticTagLayout) {
            therapeuticTagLayoutTextView.text = item.donationType
        }
    }

    companion object {

        fun create(container: ViewGroup, listener: OnDonationHistoryItemListener): DonationHistoryViewHolder {
            return LayoutInflater.from(container.context)
                .inflate(R.layout.item_donation_history, container, false)
                .let { DonationHistoryViewHolder(it, listener) }
        }
    }
}
