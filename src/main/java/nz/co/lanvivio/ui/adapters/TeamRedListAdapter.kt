package nz.co.lanvivio.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnTeamRedListener
import nz.co.lanvivio.ui.adapters.viewholders.TeamRedViewHolder

/**
 * Adapter class used to populate the content of the RecyclerView of red teams.
 */
class TeamRedListAdapter(private val listener: OnTeamRedListener) : RecyclerView.Adapter<TeamRedViewHolder>(), FastScrollRecyclerView.SectionedAdapter {

    // Regular variables
    private var displayType: DisplayType = DisplayType.SECTION

    private val items = ArrayList<TeamViewModel>()

    /**
     * Return the number of items in the adapter.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Bind data to the teams described by the items of the adapter.
     */
    override fun onBindViewHolder(holder: TeamRedViewHolder, position: Int) {
        when (displayType) {
            // Only SECTION mode shows section starts. SEARCH results are bound plainly.
            DisplayType.SECTION -> holder.bind(items[position], isStartOfNewSection(position))
            DisplayType.SEARCH -> holder.bind(items[position])
        }
    }

    /**
     * Create a ViewHolder instance for the given data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamRedViewHolder = TeamRedViewHolder.create(parent, listener)

    /**
     * Get the section name for a team item based on the first character of its name;
     * names starting with a digit are grouped under '#'.
     */
    override fun getSectionName(pos: Int): String {
        val item = items[pos]

        return item.teamRedName?.let {
            // The name must not be blank, because first() throws on an empty trimmed string.
            val firstCharacter = it.trim().first()

            // All names starting with a digit share the "#" section. Letters keep their case.
            if (firstCharacter.isDigit()) {
                "#"
            } else {
                firstCharacter.toString()
            }

        } ?: ""
    }

    /**
     * Set the team items, sorted by the team name.
     */
    fun setItems(items: List<TeamViewModel>, displayType: DisplayType = DisplayType.SECTION) {
        // Set before notifying so the rebinding uses the new mode.
        this.displayType = displayType

        // Clear any of the current items and re-populate the list
        clearAdapter()
        // Trimmed names are sorted case-insensitively with nulls first, so "alpha" comes before
        // "Zeta".
        this.items.addAll(items.sortedBy { it.teamRedName?.trim()?.toLowerCase() })

        // Notify the entire data change of the list
        notifyDataSetChanged()
    }

    /**
     * Clear the adapter from any of the current items.
     */
    fun clearAdapter() {
        notifyItemRangeRemoved(0, items.size)
        items.clear()
    }

    /**
     * Check if the item at the given position is the beginning item of a new section.
     * This is called iff we're in the section display type mode of the adapter.
     */
    private fun isStartOfNewSection(pos: Int): Boolean {
        // The first item of the list is always a section start
        if (pos == 0) {
            return true
        }

        // Check if the current item's first character is different from the previous item's first character
        if (pos - 1 >= 0 && pos - 1 < items.size) {
            // Lowercased so "a" and "A" fall in the same section. A blank name makes first()
            // throw.
            val firstCharacterPrevious = items[pos - 1].teamRedName?.trim()?.toLowerCase()?.first()
            val firstCharacterCurrent = items[pos].teamRedName?.trim()?.toLowerCase()?.first()

            firstCharacterPrevious?.let {
                firstCharacterCurrent?.let {
                    // Consecutive digit names form one section, matching the single "#" from
                    // getSectionName.
                    return if (firstCharacterPrevious.isDigit() && firstCharacterCurrent.isDigit()) {
                        false
                    } else {
                        firstCharacterPrevious != firstCharacterCurrent
                    }
                }
            }
        }

        // Reached when either name is null, so that item never starts a section.
        return false
    }

    enum class DisplayType {
        SECTION, SEARCH
    }
}
