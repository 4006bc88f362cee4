/*
 * Lists favourite blood drive locations and keeps at most one swipe-to-reveal row open. setItems
 * joins each drive with the centre that shares its site id, sorts the results by site id and
 * announces them as new rows. The adapter is the swipe listener for every row it creates, so open,
 * close and scroll events decide which row is active and how high its card is lifted. The enabled
 * and disabled modes only change a flag passed to each bind, then refresh every row.
 */
package nz.co.lanvivio.ui.adapters

import android.os.Build
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.FavouriteLocationViewModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnFavouriteLocationListener
import nz.co.lanvivio.ui.adapters.viewholders.FavouriteLocationViewHolder
import nz.co.lanvivio.ui.widgets.SwipeRevealLayout

class FavouriteLocationsAdapter(private val listener: OnFavouriteLocationListener)
    : RecyclerView.Adapter<FavouriteLocationViewHolder>(), SwipeRevealLayout.SwipeRevealLayoutListener {

    private val centreList = mutableListOf<OurBloodCentreViewModel>()
    private val centreIdSet = hashSetOf<String>()
    private val driveList = mutableListOf<LocationViewModel>()
    private val items = mutableListOf<FavouriteLocationViewModel>()
    /**
     * The row that last finished opening. It is reset to null when that row closes or another row
     * starts scrolling.
     */
    private var activeSwipeRevealLayout: SwipeRevealLayout? = null
    private var areItemsVisuallyEnabled = true

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FavouriteLocationViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, areItemsVisuallyEnabled)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteLocationViewHolder {
        return FavouriteLocationViewHolder.create(parent, listener, this)
    }

    override fun onLayoutOpened(layout: SwipeRevealLayout) {

        // Opening a second row closes the first, so only one row stays revealed.
        if (activeSwipeRevealLayout != layout)
            activeSwipeRevealLayout?.close(true)

        activeSwipeRevealLayout = layout

        // View elevation exists only from API 21, so older devices skip the lift.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            layout.findViewById<CardView>(R.id.item_layout).elevation = 50f
    }

    override fun onLayoutClosed(layout: SwipeRevealLayout) {

        if (activeSwipeRevealLayout == layout)
            activeSwipeRevealLayout = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            layout.findViewById<CardView>(R.id.item_layout).elevation = 0f
    }

    override fun onLayoutStartScroll(layout: SwipeRevealLayout, offset: Float) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // Elevation follows the swipe offset: an offset of 0.5 gives 25, and 1 gives the
            // opened value of 50.
            layout.findViewById<CardView>(R.id.item_layout).elevation = offset * 50f

        // A different row starting to move closes the open one. The moving row becomes active only
        // once it reports being opened.
        if (activeSwipeRevealLayout != layout) {
            activeSwipeRevealLayout?.close(true)
            activeSwipeRevealLayout = null
        }
    }

    fun setItems(bloodDriveList: List<LocationViewModel>, bloodCentreList: List<OurBloodCentreViewModel>) {

        this.centreList.clear()
        this.centreList.addAll(bloodCentreList)

        this.driveList.clear()
        this.driveList.addAll(bloodDriveList)

        clearAdapter()

        val items = mutableListOf<FavouriteLocationViewModel>()

        bloodDriveList.forEach { drive ->
            if (getCentreIdSet().contains(drive.siteId)) {
                // first() finds a match here, because the id set was just built from this same
                // centre list.
                val centre = this.centreList.filter { it.donationSiteId == drive.siteId }.first()
                items.add(FavouriteLocationViewModel.mapFromOurBloodCentreViewModel(centre, drive))
            } else {
                items.add(FavouriteLocationViewModel.mapFromLocationViewModel(drive))
            }
        }

        if (items.isNotEmpty()) {
            this.items.addAll(items.sortedBy { it.siteId })
            notifyItemRangeInserted(0, this.items.size)
        }
    }

    fun makeItemsVisuallyEnabled() {
        areItemsVisuallyEnabled = true
        notifyDataSetChanged()
    }

    fun makeItemsVisuallyDisabled() {
        areItemsVisuallyEnabled = false
        notifyDataSetChanged()
    }

    fun clearAdapter() {
        // The removal range uses the size taken before the list is emptied.
        notifyItemRangeRemoved(0, items.size)
        items.clear()
    }

    private fun getCentreIdSet() : HashSet<String> {
        // Rebuilt from centreList on every call, which setItems makes once per drive.
        centreIdSet.clear()
        centreIdSet.addAll(centreList.map { it.donationSiteId })
        return centreIdSet
    }
}
