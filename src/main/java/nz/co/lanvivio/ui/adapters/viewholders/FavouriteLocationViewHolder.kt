/*
 * Shows one saved donation location as a RecyclerView row whose delete button is revealed by
 * swiping. `create` inflates the row and builds the holder. `init` then wires the swipe listener
 * and both click handlers once for each holder. `bind` runs for every item shown: it fills the
 * text, sets the enabled state and colours, and picks the icon. The click handlers pass the bound
 * item's `model` to the listener, so `bind` must run before any click, or reading the `lateinit`
 * `item` throws.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.FavouriteLocationViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.ui.adapters.listeners.OnFavouriteLocationListener
import nz.co.lanvivio.ui.widgets.SwipeRevealLayout

class FavouriteLocationViewHolder(view: View,
                                  private val listener: OnFavouriteLocationListener,
                                  private val swipeRevealLayoutListener: SwipeRevealLayout.SwipeRevealLayoutListener
) : RecyclerView.ViewHolder(view) {

    /**
     * Replaced on every `bind`. Because holders are recycled, the click handlers read it at click
     * time rather than capturing it.
     */
    private lateinit var item: FavouriteLocationViewModel

    private val swipeRevealLayout: SwipeRevealLayout by bindView(R.id.swipe_reveal_layout)

    private val viewItem: View by bindView(R.id.item)
    private val typeSiteImageView: ImageView by bindView(R.id.type_site_image_view)
    private val nameTextView: TextView by bindView(R.id.name_text_view)
    private val addressTextView: TextView by bindView(R.id.address_text_view)
    private val rangesTextView: TextView by bindView(R.id.ranges_text_view)
    private val deleteButton: FrameLayout by bindView(R.id.delete_button)

    /**
     * `enabled` comes from the caller and applies to the whole row. The exact, case-sensitive
     * `siteDetails` text "Date to be confirmed" also disables the row's click, independently of
     * `enabled`.
     */
    fun bind(item: FavouriteLocationViewModel, enabled: Boolean) {
        this.item = item
        nameTextView.text = item.siteName
        addressTextView.text = item.siteAddress
        rangesTextView.text = item.siteDetails
        // Locations without a confirmed date can't be opened
        viewItem.isEnabled = !item.siteDetails.equals(
            "Date to be confirmed"
        ) && enabled
        // The delete button follows only `enabled`. So with `enabled` true, a row with an
        // unconfirmed date cannot be opened but can still be deleted.
        deleteButton.isEnabled = enabled
        // Colours depend only on `enabled`, so an unconfirmed-date row in an enabled list keeps
        // its normal colours.
        if (enabled) {
            nameTextView.setTextColor(
                ContextCompat.getColor( nameTextView.context,
                    R.color.lightBlackDarkWhite))
            addressTextView.setTextColor(
                ContextCompat.getColor( nameTextView.context,
                    R.color.lightGrayDarkGray))
            rangesTextView.setTextColor(
                ContextCompat.getColor( nameTextView.context,
                    R.color.lightBlackDarkWhite))
        } else {
            nameTextView.setTextColor(
                ContextCompat.getColor( nameTextView.context,
                    R.color.lightGrayDisabledDarkGrayDisabled))
            addressTextView.setTextColor(
                ContextCompat.getColor( nameTextView.context,
                    R.color.lightGrayDisabledDarkGrayDisabled))
            rangesTextView.setTextColor(
                ContextCompat.getColor( nameTextView.context,
                    R.color.lightGrayDisabledDarkGrayDisabled))
        }

        // A blood centre always gets the donation icon. Only other sites use the van icon, which
        // is grey when the date is unconfirmed.
        if (item.isBloodCentre) {
            typeSiteImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    typeSiteImageView.context,
                    R.drawable.ic_blood_donation
                )
            )
        } else {
            typeSiteImageView.setImageDrawable(
                ContextCompat.getDrawable(
                    typeSiteImageView.context,
                    if (item.siteDetails.equals("Date to be confirmed")) R.drawable.ic_mobile_van_gray_60 else R.drawable.ic_mobile_van_60
                )
            )
        }

        // This replaces the button's layout params on every bind, so any params from the XML are
        // discarded and it spans the row's full height.
        deleteButton.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Runs once per holder, not once per item.
     */
    init {
        swipeRevealLayout.setListener(swipeRevealLayoutListener)

        viewItem.setOnClickListener {
            listener.onLocationClicked(item.model)
        }

        deleteButton.setOnClickListener {
            // The swipe is closed before the listener is told, so the revealed button is shut
            // whatever the listener then does.
            swipeRevealLayout.close(true)
            listener.onDeleteLocationClicked(item.model)
        }
    }

    companion object {
        /**
         * The view is inflated with `attachToRoot` false because RecyclerView attaches holder
         * views itself.
         */
        fun create(
            container: ViewGroup,
            listener: OnFavouriteLocationListener,
            swipeRevealLayoutListener: SwipeRevealLayout.SwipeRevealLayoutListener
        ): FavouriteLocationViewHolder {
            val viewHolder = LayoutInflater.from(container.context)
                .inflate(R.layout.item_favourite_location, container, false)
            return FavouriteLocationViewHolder(viewHolder, listener, swipeRevealLayoutListener)
        }
    }
}
