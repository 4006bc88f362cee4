/*
 * Shows a team name in a sectioned list row with an optional first-character section header, and
 * forwards row taps with the bound TeamViewModel to OnTeamRedListener. The one-argument bind sets
 * the name and hides the header entirely; the two-argument form calls it first, then makes the
 * header visible and decides whether it shows a label.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.ui.adapters.listeners.OnTeamRedListener

class TeamRedViewHolder(
        view: View,
        private val listener: OnTeamRedListener): RecyclerView.ViewHolder(view)  {
    companion object {
        fun create(container: ViewGroup, listener: OnTeamRedListener): TeamRedViewHolder {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_team_red_sectioned, container, false)
            return TeamRedViewHolder(view, listener)
        }
    }

    private val viewItem by bindView<View>(R.id.item)
    private val labelTextView by bindView<TextView>(R.id.label_text_view)
    private val nameTextView by bindView<TextView>(R.id.name_text_view)
    private lateinit var item: TeamViewModel

    init {
        viewItem.setOnClickListener { listener.onTeamRedClicked(item) }
    }

    fun bind(item: TeamViewModel, showLabel: Boolean) {
        bind(item)
        labelTextView.visibility = View.VISIBLE
        if (showLabel) {
            labelTextView.alpha = 1F
            val teamRedName = item.teamRedName
            if (teamRedName != null) {
                labelTextView.text = determineSectionLabel(teamRedName.trim())
            } else {
                labelTextView.text = null
            }
        } else {
            // The header is made transparent rather than GONE, so it still takes up its space and
            // rows without a header line up with rows that have one.
            labelTextView.alpha = 0F
        }
    }

    fun bind(item: TeamViewModel) {
        this.item = item
        nameTextView.text = item.teamRedName?.trim()
        labelTextView.visibility = View.GONE
    }

    // Names starting with a digit are grouped under "#"
    private fun determineSectionLabel(str: String): String {
        // Only the first character counts and its case is kept: "7 Seas" gives "#" and "kiwi"
        // gives "k". An empty name after trimming makes first() throw.
        return if (listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0").contains(str.first().toString())) {
            "#"
        } else {
            str.first().toString()
        }
    }
}
