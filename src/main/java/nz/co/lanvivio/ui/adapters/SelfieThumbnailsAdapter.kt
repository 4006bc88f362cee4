package nz.co.lanvivio.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnSelfieThumbnailListener
import nz.co.lanvivio.ui.adapters.viewholders.SelfieThumbnailLoaderViewHolder
import nz.co.lanvivio.ui.adapters.viewholders.SelfieThumbnailViewHolder

/**
 * Adapter class used to populate the content of the RecyclerView of selfie thumbnails.
 */
class SelfieThumbnailsAdapter(private val listener: OnSelfieThumbnailListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnSelfieThumbnailListener {

    // Regular variables
    private var selectedItemIndex: Int? = null // the current selected frame's index in the adapter list
    /**
     * Set by selectFrameAtIndex when the target holder is not bound yet; onBindViewHolder clicks
     * that holder once its position is bound.
     */
    private var preselectedItemIndex: Int? = null // the index that the user wants to be selected before the item is bound/created in the adapter
    private var isInitialItemSelected = false // a flag denoting if the first thumbnail of the list has been already selected
    private var isLoaderInserted = false // a flag denoting if a loader viewholder is inserted

    // Lazily instantiated variables
    private val items: ArrayList<SelfieViewModel> by lazy { ArrayList<SelfieViewModel>() } // the list of selfie items (a selfie is an object that can be both static - ie no image data - or dynamic - ie has image frame data)
    private val positionViewHolderHashMap: HashMap<Int, SelfieThumbnailViewHolder> by lazy { HashMap<Int, SelfieThumbnailViewHolder>() } // a map with all the ViewHolders that have been bound

    /**
     * Return the number of items in the adapter.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Bind data to the selfie thumbnails described by the items of the adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            DisplayType.STATIC.itemType, DisplayType.DYNAMIC.itemType -> {
                val selfieViewHolder = holder as SelfieThumbnailViewHolder
                // Holders are recorded by position so later selection changes can reach an already
                // bound holder without rebinding. A recycled holder no longer stands for the
                // position it showed before.
                positionViewHolderHashMap.values.remove(selfieViewHolder)
                positionViewHolderHashMap[position] = selfieViewHolder

                // If the initial item has not been selected yet, do it
                if (isInitialItemSelected == false) {
                    // This runs only once per adapter. The first bound thumbnail is highlighted
                    // and index 0 recorded, but the listener is not called.
                    isInitialItemSelected = true
                    selectedItemIndex = 0
                    selfieViewHolder.select()
                }
                // A recycled holder shows the selection of its new position, not its old one
                if (selectedItemIndex == position) selfieViewHolder.select() else selfieViewHolder.deselect()

                // Bind the data to the view holder
                selfieViewHolder.bind(items[position])

                // If a selfie frame has been marked as pre-selected and the index has been matched, simulate a click action
                if (preselectedItemIndex != null && (preselectedItemIndex!! == position)) {
                    // Goes through the holder's click path, so the previous selection is cleared
                    // and the listener is notified just as for a user tap.
                    selfieViewHolder.performClick()
                }
            }
            else -> {
                // The loader view holder has no data to bind
            }
        }
    }

    /**
     * Create the appropriate ViewHolder for the given data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // STATIC and DYNAMIC use the same holder class; only getItemViewType tells them apart.
        DisplayType.STATIC.itemType -> SelfieThumbnailViewHolder.create(parent, this)
        DisplayType.DYNAMIC.itemType -> SelfieThumbnailViewHolder.create(parent, this)
        DisplayType.LOADER.itemType -> SelfieThumbnailLoaderViewHolder.create(parent)
        else -> SelfieThumbnailLoaderViewHolder.create(parent) // return a default SelfieThumbnailLoaderViewHolder
    }

    /**
     * Get the viewType of the item at the given position.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // If both models are set, the item counts as STATIC. If neither is set, it is the loader
        // placeholder.
        return if (item.hardCodedSelfieViewModel != null) {
            DisplayType.STATIC.itemType
        } else if (item.selfieFrameResponseViewModel != null) {
            DisplayType.DYNAMIC.itemType
        } else {
            DisplayType.LOADER.itemType
        }
    }

    /**
     * The listener function called when a selfie thumbnail has been clicked/selected.
     */
    override fun onThumbnailClicked(item: SelfieViewModel) {
        // A tap, or the pre-selection's own click, settles any pending pre-selection
        preselectedItemIndex = null

        // Deselect the previous viewHolder
        if (selectedItemIndex == null || (selectedItemIndex!! != items.indexOf(item))) {

            // indexOf uses equality and returns the first match, so duplicate items resolve to the
            // first one and an unknown item gives -1.
            if (selectedItemIndex != null) {
                val previousViewHolder = positionViewHolderHashMap[selectedItemIndex!!]
                if (previousViewHolder != null) {
                    previousViewHolder.deselect()
                }
            }
            // Update the current selected view holder
            selectedItemIndex = items.indexOf(item)

            // Notify/propagate up the thumbnail clicked call
            listener.onThumbnailClicked(item)
        }
    }

    /**
     * Set the initial selfie items.
     */
    fun setInitialItems(selfieList: List<SelfieViewModel>) {
        // Appends without clearing, so calling this twice keeps the earlier items.
        items.addAll(selfieList)

        // Also, insert a loader field at the end of the items list
        isLoaderInserted = true
        // An item with both models null is shown as LOADER by getItemViewType.
        items.add(SelfieViewModel(hardCodedSelfieViewModel = null, selfieFrameResponseViewModel = null))

        // Notify the change in the entire range
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * Add selfie items.
     */
    fun addItems(selfieList: List<SelfieViewModel>) {
        // Remove the loader if necessary
        if (isLoaderInserted) {
            // The loader is always the last item here, because setInitialItems appends it and
            // nothing adds after it while the flag is set.
            items.remove(items.last())
            notifyItemRemoved(items.size)
            isLoaderInserted = false
        }

        // Add the items and notify their insertion
        items.addAll(selfieList)
        // Example: 4 selfies plus the loader, loader removed, 3 added gives 7 items; this passes
        // start 4 and count 3.
        notifyItemRangeInserted(items.size - selfieList.size, selfieList.size)
    }

    /**
     * Out of range indexes are ignored. An unbound position is stored for onBindViewHolder; a
     * bound one is clicked now.
     */
    fun selectFrameAtIndex(preselectedItemIndex: Int) {
        // Ignore indexes outside the current list
        if (preselectedItemIndex < 0 || preselectedItemIndex >= items.size) {
            // Do nothing
        } else {
            if (positionViewHolderHashMap[preselectedItemIndex] == null) {
                this.preselectedItemIndex = preselectedItemIndex
            } else {
                positionViewHolderHashMap[preselectedItemIndex]?.performClick()
            }
        }
    }

    /**
     * These values are what getItemViewType returns and onCreateViewHolder matches, so they must
     * stay distinct.
     */
    enum class DisplayType(val itemType: Int) {
        STATIC(1), DYNAMIC(2), LOADER(3)
    }
}
