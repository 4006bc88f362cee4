/*
 * Shows a milestone's thumbnail in a square list item and reports clicks on it to the listener.
 * Binding stores the item and cancels any fetch left from an earlier bind. It then waits for the
 * next layout pass to resize the item to the box size before loading the image. A thumbnail
 * already in internal storage goes straight to Glide. Otherwise the use case fetches it, and its
 * subscriber passes the resulting path to the same loader.
 */
package nz.co.lanvivio.ui.adapters.viewholders.milestone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.instance
import com.bumptech.glide.load.engine.DiskCacheStrategy
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetMilestoneThumbnailImageUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.PixelDpUtil
import nz.co.lanvivio.infrastructure.utils.asMilestoneThumbImagePath
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.extensions.addTemporaryOnGlobalLayoutListener
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.listeners.OnMilestoneItemListener
import rx.Subscriber

class MilestoneViewHolder(view: View, listener: OnMilestoneItemListener) : BaseMilestoneViewHolder(view, listener) {

    /**
     * Each holder builds its own use case, and the `!!` throws if the context factory holds no
     * context.
     */
    private val getThumbnailUseCase = GetMilestoneThumbnailImageUseCase(kodein.instance<PublicAdapter>(),
            kodein.instance<ContextFactory>().context!!, kodein.instance<ExecutionThread>())

    private val viewItem: View by bindView(R.id.item)
    private val thumbnailImageView by bindView<ImageView>(R.id.thumbnail_image_view)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)

    init {
        viewItem.setOnClickListener {
            // Reads `item` at click time, so it reports the most recently bound milestone; a click
            // before any bind throws because the field is lateinit.
            listener.onMilestoneItemClicked(item)
        }
    }

    private lateinit var item: MilestoneViewModel

    private var boxSize: Int = 0

    // Lazily converts the default 120dp box size to pixels unless a size was set explicitly
    private val boxSizeInPx: Int
        get() {

            // Zero means unset, so `setBoxSize(0)` also falls back to the default; at density 2
            // the default is 240px.
            if (boxSize == 0) {
                boxSize = PixelDpUtil.convertDpToPx(itemView.context, 120f).toInt()

            }
            return boxSize
        }

    companion object {
        fun create(container: ViewGroup, listener: OnMilestoneItemListener): MilestoneViewHolder {
            val inflater = LayoutInflater.from(container.context)
            val view = inflater.inflate(R.layout.item_milestone, container, false)

            return MilestoneViewHolder(view, listener)
        }
    }

    override fun bind(item: MilestoneViewModel?) {
        // A null item throws here, before any view work.
        this.item = item!!
        // Cancels a fetch started by an earlier bind so its result cannot land in this reused
        // view.
        getThumbnailUseCase.unsubscribe()
        viewItem.addTemporaryOnGlobalLayoutListener {
            viewItem.updateLayoutParams {
                width = boxSizeInPx
                height = boxSizeInPx
                update()
            }
        }

    }

    /**
     * Only affects the layout and Glide sizes read after this call, so it must come before the
     * layout listener fires.
     */
    override fun setBoxSize(size: Int) {
        boxSize = size
    }

    private fun update() {
        progressBar.visibility = View.VISIBLE

        val path = getImageFromInternal(asMilestoneThumbImagePath(item.milestoneIdentifier.milestoneThumbnailUrl), viewItem.context)

        // A null path means no stored copy exists, so the thumbnail is fetched over the network.
        if (path == null) {
            getThumbnailUseCase.execute(MilestoneThumbnailSubscriber(), item.milestoneIdentifier.milestoneThumbnailUrl)
        } else {
            loadImageFromPath(path)
        }
    }

    private inner class MilestoneThumbnailSubscriber : Subscriber<String>() {
        override fun onNext(path: String?) {
            // A null emission changes nothing, so the progress bar keeps showing.
            if (path != null) loadImageFromPath(path)
        }

        override fun onCompleted() {
            getThumbnailUseCase.unsubscribe()
        }

        override fun onError(e: Throwable?) {
            progressBar.visibility = View.GONE
            // Clears the image so a thumbnail from a previous bind does not stay visible.
            thumbnailImageView.setImageDrawable(null)
            getThumbnailUseCase.unsubscribe()
        }
    }

    private fun loadImageFromPath(path: String?) {
        progressBar.visibility = View.GONE

        // Glide's disk and memory caches are skipped; the image is decoded at the box size in
        // pixels.
        Glide.with(viewItem.context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(boxSizeInPx, boxSizeInPx)
                .skipMemoryCache(true)
                .into(thumbnailImageView)
    }
}
