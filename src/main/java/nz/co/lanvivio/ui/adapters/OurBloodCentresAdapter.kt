/*
 * Shows blood centre view models in a RecyclerView with one holder type, each holder built with
 * the shared listener. setItems replaces the content: clearAdapter reports and drops the old rows,
 * then the new rows are added and reported as a range starting at 0.
 */
package nz.co.lanvivio.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnOurBloodCentreListener
import nz.co.lanvivio.ui.adapters.viewholders.OurBloodCentreViewHolder

class OurBloodCentresAdapter(
    private val listener: OnOurBloodCentreListener
) : RecyclerView.Adapter<OurBloodCentreViewHolder>() {

    private val items = ArrayList<OurBloodCentreViewModel>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: OurBloodCentreViewHolder, position: Int) =
        holder.bind(items[position])

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = OurBloodCentreViewHolder.create(parent, listener)

    fun setItems(items: List<OurBloodCentreViewModel>) {
        clearAdapter()
        this.items.addAll(items)
        // Unlike the other adapters' setItems there is no empty check, so an empty list sends a
        // zero-length insert.
        notifyItemRangeInserted(0, items.size)
    }

    fun clearAdapter() {
        // The size is captured before clearing so the removal range matches the rows shown.
        val oldSize = items.size
        notifyItemRangeRemoved(0, oldSize)
        items.clear()
    }
}
