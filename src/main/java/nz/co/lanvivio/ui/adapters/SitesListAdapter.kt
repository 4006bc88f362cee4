package nz.co.lanvivio.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.utils.getDistanceToCurrentLocation
import nz.co.lanvivio.ui.adapters.listeners.OnSearchLocationListener
import nz.co.lanvivio.ui.adapters.viewholders.SearchLocationViewHolder

/**
 * Adapter class used to populate the content of the RecyclerView of matching sites.
 */
class SitesListAdapter(private val listener: OnSearchLocationListener) : RecyclerView.Adapter<SearchLocationViewHolder>() {

    private val items = ArrayList<LocationViewModel>()

    /**
     * Return the number of items in the adapter.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Bind data to the locations described by the items of the adapter.
     */
    override fun onBindViewHolder(holder: SearchLocationViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Create a ViewHolder instance for the given data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchLocationViewHolder = SearchLocationViewHolder.create(parent, listener)

    /**
     * Set the location items to be displayed, sorted by the distance to the current location or, if the
     * location could not be found, by the site name.
     */
    fun setItems(items: List<LocationViewModel>) {
        // The old items are removed and notified before the new ones are inserted.
        clearAdapter()

        if (items.isNotEmpty()) {
            if (items.size > 1) {
                this.items.addAll(items)
                sortItems(false)
            } else {
                // if there is only a single element in the list, we don't need to sort, instead only calculate the distance
                items[0].getDistanceToCurrentLocation(listener.getCurrentLocation())
                this.items.addAll(items)
            }

            // Notify the change in the entire range
            notifyItemRangeInserted(0, items.size)
        }
    }

    /**
     * Clear the adapter from any of the current items.
     */
    fun clearAdapter() {
        // Notify while items.size still holds the old count.
        notifyItemRangeRemoved(0, items.size)
        items.clear()
    }

    /**
     * Sort the items by the distance towards the current location, drive sites first; without a current
     * location, sort them by site name, drive sites first.
     */
    fun sortItems(reload: Boolean) {
        listener.getCurrentLocation()?.let {
            if (items.size > 1) {
                items.sortBy { location ->
                    val currentDistance = location.getDistanceToCurrentLocation(it)?.toFloat() ?: 0f
                    // Adds 13000 to stationary sites so they sort after drive sites whose distance
                    // is smaller. A null distance counts as 0. Example: drive 20 gives 20;
                    // stationary 5 gives 13005.
                    if (location.typeOfSite == "Drive") currentDistance else currentDistance + 13000f // get all drive sites at the start of the list and all stationary sites at the end of the list
                }
            }
        } ?: run {
            // Without a location, the "a_"/"b_" prefix puts drive sites first, then orders by name
            // with case-sensitive string comparison.
            if (items.size > 1) items.sortBy { location -> if (location.typeOfSite == "Drive") "a_${location.siteName}" else "b_${location.siteName}" }
        }

        // setItems passes false because it sends its own insert notification.
        if (reload) {
            notifyDataSetChanged()
        }
    }
}
