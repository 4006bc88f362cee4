/*
 * Fills a list with location names from LocationViewModel items, showing the region, city or
 * suburb according to the list mode given at construction. getView inflates a row only when no
 * recycled view is passed in. A ViewHolder stored in the view's tag keeps the text view lookup, so
 * reused rows skip findViewById.
 */
package nz.co.lanvivio.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

class LocationsListAdapter(val listMode: Int, context: Context?, private val resource: Int, val textViewResourceId: Int)
    : ArrayAdapter<LocationViewModel>(context!!, resource, textViewResourceId) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item : LocationViewModel? = getItem(position)

        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resource, parent, false)
            holder = ViewHolder(view)
        } else {
            view = convertView
            // The tag was set in ViewHolder's init when this view was first inflated.
            holder = view.tag as ViewHolder
        }
        holder.bind(item!!)

        return view
    }

    private inner class ViewHolder(view: View) {

        lateinit var valueTextView: TextView

        init {
            valueTextView = view.findViewById<TextView>(textViewResourceId)
            view.tag = this
        }

        // List mode 0 shows regions, 1 cities and 2 suburbs
        fun bind(item: LocationViewModel) {
            // Any other mode leaves the text as it was.
            when (listMode) {
                0 -> { valueTextView.text = item.region }
                1 -> { valueTextView.text = item.city }
                2 -> { valueTextView.text = item.suburb }
            }
        }
    }
}
