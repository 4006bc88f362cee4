/*
 * Shows one booked appointment as a RecyclerView row: its date, time, site, address and a tag for
 * each donation type found. `create` inflates the row, and `init` sets a click handler that passes
 * the currently bound view model to the listener. `bind` must therefore run first; it parses the
 * appointment timestamp and shows or hides each tag.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.ui.adapters.listeners.OnMyAppointmentsListener

class MyAppointmentViewHolder(view: View,
                              private val listener: OnMyAppointmentsListener
) : RecyclerView.ViewHolder(view) {

    private lateinit var item: ReserveConfirmResponseViewModel

    private val viewItem: View by bindView(R.id.item)
    private val dateTextView: TextView by bindView(R.id.date_text_view)
    private val timeTextView: TextView by bindView(R.id.time_text_view)
    private val siteNameTextView: TextView by bindView(R.id.site_name_text_view)
    private val addressTextView: TextView by bindView(R.id.address_text_view)
    private val wholeBloodTagLayout: CardView by bindView(R.id.whole_blood_tag_layout)
    private val plasmaTagLayout: CardView by bindView(R.id.plasma_tag_layout)
    private val plateletTagLayout: CardView by bindView(R.id.platelet_tag_layout)
    private val therapeuticTagLayout: CardView by bindView(R.id.therapeutic_tag_layout)
    private val therapeuticTagLayoutTextView: TextView by bindView(R.id.therapeutic_tag_layout_text_view)

    fun bind(viewModel: ReserveConfirmResponseViewModel) {
        this.item = viewModel

        // `appointmentDateTime` must be non-null, or `!!` throws. It is parsed with the pattern
        // `yyyy-MM-dd'T'HH:mm:ss`.
        val date =
               parseStringDate("yyyy-MM-dd'T'HH:mm:ss", item.appointmentDateTime!!)

        dateTextView.text = convertDateToString("EEEE, d MMMM yyyy", date)
        // The time is uppercased so the am/pm marker reads the same in every locale. For example,
        // 14:30:00 becomes "2:30 PM".
        val time = convertDateToString("h:mm a", date).uppercase(Locale.getDefault())
        timeTextView.text = time

        siteNameTextView.text = item.donationSiteName
        addressTextView.text = item.address

        // Each check is a case-insensitive substring match, so several tags can show at once. For
        // example, "Plasma, Platelets" shows both the plasma and platelet tags. A null
        // `donationType` hides all four.
        val wholeBlood: Boolean = viewModel.donationType?.contains("WHOLE BLOOD", true) ?: false
        val plasma: Boolean = viewModel.donationType?.contains("PLASMA", true) ?: false
        val platelets: Boolean = viewModel.donationType?.contains("PLATELETS", true) ?: false
        val therapeutic: Boolean = viewModel.donationType?.contains("THERAPEUTIC", true) ?: false

        wholeBloodTagLayout.visibility = if (wholeBlood) View.VISIBLE else View.GONE
        plasmaTagLayout.visibility = if (plasma) View.VISIBLE else View.GONE
        plateletTagLayout.visibility = if (platelets) View.VISIBLE else View.GONE
        therapeuticTagLayout.visibility = if (therapeutic) View.VISIBLE else View.GONE
        // The therapeutic tag shows the full `donationType` text rather than a fixed label. It is
        // set only when the tag is visible.
        if (therapeutic) {
            therapeuticTagLayoutTextView.text = viewModel.donationType
        }
    }

    /**
     * Reads `item` at click time, so a recycled holder reports the item it was last bound to.
     */
    init {
        viewItem.setOnClickListener {
            listener.onMyAppointmentClicked(item)
        }
    }

    companion object {
        /**
         * The view is inflated with `attachToRoot` false because RecyclerView attaches holder
         * views itself.
         */
        fun create(container: ViewGroup,
                   listener: OnMyAppointmentsListener
        ): MyAppointmentViewHolder {
            val viewHolder = LayoutInflater.from(container.context)
                .inflate(R.layout.item_my_appointment, container, false)
            return MyAppointmentViewHolder(viewHolder, listener)
        }
    }
}
