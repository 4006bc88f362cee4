/*
 * Holds a placeholder row in the selfie thumbnail list; create inflates the loader layout, and the
 * holder binds no data.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.utils.bindView

class SelfieThumbnailLoaderViewHolder(view: View)
    : RecyclerView.ViewHolder(view) {

    private val viewItem by bindView<View>(R.id.item)

    companion object {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout gets its parameters.
        fun create(container: ViewGroup): SelfieThumbnailLoaderViewHolder {
            val view = LayoutInflater.from(container.context).inflate(
                    R.layout.item_selfie_thumbnail_loader, container, false
            )
            return SelfieThumbnailLoaderViewHolder(
                    view
            )
        }
    }
}
