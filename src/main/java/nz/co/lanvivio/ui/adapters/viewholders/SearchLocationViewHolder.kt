/*
 * Fills one search-result row with a donation site's name, address and distance, date ranges,
 * donation-type tags and a map icon, and passes row clicks to the listener. create inflates the
 * row, then bind is called for each LocationViewModel. bind stores the model in item, which the
 * click handler and selectIconForSite read later. The icon comes from the companion's
 * getMapIconDrawableResId, which uses site type, date availability and donation types, and looks
 * the result up in ICON_MAPPING in expanded mode.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.ui.adapters.listeners.OnSearchLocationListener

class SearchLocationViewHolder(view: View, private val listener: OnSearchLocationListener) : RecyclerView.ViewHolder(view) {

    private val viewItem by bindView<View>(R.id.item)
    private val typeSiteImageView by bindView<ImageView>(R.id.type_site_image_view)
    private val nameTextView by bindView<TextView>(R.id.name_text_view)
    private val addressTextView by bindView<TextView>(R.id.address_text_view)
    private val rangesTextView by bindView<TextView>(R.id.ranges_text_view)

    /**
     * Only bind sets this, and the click handler reads it, so a click before the first bind would
     * throw because the lateinit property is still uninitialised.
     */
    private lateinit var item: LocationViewModel

    private val wholeBloodTagLayout by bindView<CardView>(R.id.whole_blood_tag_layout)
    private val plasmaTagLayout by bindView<CardView>(R.id.plasma_tag_layout)
    private val plateletTagLayout by bindView<CardView>(R.id.platelet_tag_layout)
    private val therapeuticTagLayout by bindView<CardView>(R.id.therapeutic_tag_layout)
    private val therapeuticTagLayoutTextView by bindView<TextView>(R.id.therapeutic_tag_layout_text_view)


    /**
     * The listener is registered once per holder rather than on every bind; because it reads item
     * when the click happens, it reports whichever model was bound most recently.
     */
    init {
        viewItem.setOnClickListener { listener.onLocationClicked(item) }
    }

    fun bind(viewModel: LocationViewModel) {
        item = viewModel
        nameTextView.text = item.siteName

        addressTextView.run {
            text = item.address
            // This replaces the plain address assigned just above with the formatted
            // address-and-distance string, so this is the text shown.
            text = viewItem.context.resources.getString(
                    R.string.lbl_address_and_distance,
                    viewModel.address,
                    viewModel.distance
            )
        }

        // set date ranges
        rangesTextView.run {
            text = item.availableDates
        }

        // The match is case-sensitive: only exactly "Centre" hides the ranges, and any other site
        // type shows them.
        if (item.typeOfSite.equals("Centre", false)) {
            rangesTextView.visibility = View.GONE
        } else {
            rangesTextView.visibility = View.VISIBLE
        }

        // Each tag uses a case-insensitive substring test, so one type string such as "Whole
        // Blood, Plasma" turns on both the whole blood and plasma tags.
        val hasWB = viewModel.bloodDonationType.contains("WHOLE BLOOD", ignoreCase = true)
        val hasP = viewModel.bloodDonationType.contains("PLASMA", ignoreCase = true)
        val hasPlt = viewModel.bloodDonationType.contains("PLATELETS", ignoreCase = true)
        val hasThera = viewModel.bloodDonationType.contains("THERAPEUTIC", ignoreCase = true)

        wholeBloodTagLayout.isVisible = hasWB
        plasmaTagLayout.isVisible = hasP
        plateletTagLayout.isVisible = hasPlt
        therapeuticTagLayout.isVisible = hasThera
        // The therapeutic tag shows the whole donation-type string, not just the matched word;
        // when the tag is hidden its text is left unchanged.
        if (hasThera) therapeuticTagLayoutTextView.text = viewModel.bloodDonationType

        selectIconForSite()
    }

    private fun selectIconForSite() {
        val drawableId =
            getMapIconDrawableResId(
                ICON_DISPLAY_TYPE,
                item
            )
        typeSiteImageView.setImageDrawable(
            ContextCompat.getDrawable(typeSiteImageView.context, drawableId)
        )
    }

    private enum class IconDisplayType {
        SIMPLE,
        EXPANDED
    }

    private enum class SiteType {
        DRIVE,
        CENTRE
    }

    private enum class BackgroundType {
        WHOLE_BLOOD,
        PLASMA,
        DUO,
        TBD
    }

    companion object {
        fun create(container: ViewGroup, listener: OnSearchLocationListener): SearchLocationViewHolder {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_search_location,
                    container, false)
            return SearchLocationViewHolder(view, listener)
        }

        /**
         * Set to EXPANDED, so the icon comes from ICON_MAPPING rather than from the SIMPLE
         * branch's generic pins.
         */
        private val ICON_DISPLAY_TYPE = IconDisplayType.EXPANDED

        /*
            Expanded type based on siteType and BackgroundType
            i.e. ${SiteType.DRIVE}_${BackgroundType.DUO}
        */
        private val ICON_MAPPING = mapOf(
            "${SiteType.CENTRE}_${BackgroundType.DUO}"          to R.drawable.centre_duo_map_icon,
            "${SiteType.CENTRE}_${BackgroundType.PLASMA}"       to R.drawable.centre_p_map_icon,
            "${SiteType.CENTRE}_${BackgroundType.TBD}"          to R.drawable.centre_dtbc_map_icon,
            "${SiteType.CENTRE}_${BackgroundType.WHOLE_BLOOD}"  to R.drawable.centre_wb_map_icon,
            "${SiteType.DRIVE}_${BackgroundType.DUO}"           to R.drawable.drive_duo_map_icon,
            "${SiteType.DRIVE}_${BackgroundType.PLASMA}"        to R.drawable.drive_p_map_icon,
            "${SiteType.DRIVE}_${BackgroundType.TBD}"           to R.drawable.drive_dtbc_map_icon,
            "${SiteType.DRIVE}_${BackgroundType.WHOLE_BLOOD}"   to R.drawable.drive_wb_map_icon
        )

        /**
         * Any typeOfSite other than exactly "Drive" counts as a centre. A site whose
         * availableDates equals exactly "Date to be confirmed" gets the TBD background whatever
         * its donation types. Otherwise the background is DUO, WHOLE_BLOOD, PLASMA or TBD,
         * depending on which of the two types the string contains. For example, "Drive" with
         * confirmed dates and "Whole Blood and Plasma" gives the key DRIVE_DUO and
         * drive_duo_map_icon. Platelets and therapeutic types do not affect the icon.
         */
        @DrawableRes
        private fun getMapIconDrawableResId(
            type: IconDisplayType,
            model: LocationViewModel
        ): Int {
            val siteType =
                if (model.typeOfSite == "Drive") SiteType.DRIVE else SiteType.CENTRE

            val hasDate = !model.availableDates.equals("Date to be confirmed", ignoreCase = false)

            // background type
            val backgroundType = if (hasDate) {
                val hasWB = model.bloodDonationType.contains(("WHOLE BLOOD"), ignoreCase = true)
                val hasP = model.bloodDonationType.contains(("PLASMA"), ignoreCase = true)
                when {
                    hasWB && hasP -> BackgroundType.DUO
                    hasWB -> BackgroundType.WHOLE_BLOOD
                    hasP -> BackgroundType.PLASMA
                    else -> BackgroundType.TBD
                }
            } else {
                BackgroundType.TBD
            }

            return when (type) {
                IconDisplayType.SIMPLE -> {
                    when {
                        siteType == SiteType.CENTRE -> R.drawable.location
                        siteType == SiteType.DRIVE&&hasDate -> R.drawable.location_drive
                        siteType == SiteType.DRIVE&&!hasDate -> R.drawable.location_drive_inactive
                        else -> R.drawable.location
                    }
                }
                IconDisplayType.EXPANDED -> {
                    // The key is built from enum names, the same way as the keys in ICON_MAPPING;
                    // the centre TBD icon is used if the key is absent.
                    val mapKey = "${siteType}_${backgroundType}"
                    ICON_MAPPING[mapKey] ?: R.drawable.centre_dtbc_map_icon
                }
            }
        }
    }
}
