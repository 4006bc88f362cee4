/*
 * Shows one selfie frame thumbnail in a RecyclerView row and reports taps to an
 * OnSelfieThumbnailListener. bind chooses the image source: a bundled drawable for hard-coded
 * selfies, otherwise a file already in internal storage, otherwise a download through
 * GetSelfieThumbnailImageUseCase whose result reaches the inner subscriber. Each holder owns one
 * use case instance, which is unsubscribed at the start of every bind so that a recycled holder
 * drops a request made for its previous item. Selection is shown through the ImageView's selected
 * state, which a tap sets and deselect, called from outside, clears.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetSelfieThumbnailImageUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.asSelfieThumbImagePath
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.kodein
import nz.co.lanvivio.ui.adapters.listeners.OnSelfieThumbnailListener

import rx.Subscriber

class SelfieThumbnailViewHolder(
        view: View,
        private val listener: OnSelfieThumbnailListener): RecyclerView.ViewHolder(view)  {
    companion object {
        fun create(container: ViewGroup, listener: OnSelfieThumbnailListener): SelfieThumbnailViewHolder {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_selfie_thumbnail, container, false)
            return SelfieThumbnailViewHolder(view, listener)
        }
    }

    private val viewItem by bindView<View>(R.id.item)
    private val thumbnailImageView by bindView<ImageView>(R.id.thumbnail_image_view)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)
    /**
     * Built once per holder from the Kodein container; the context lookup uses !!, so a null
     * context throws here while the holder is being constructed.
     */
    private val getThumbnailUseCase = GetSelfieThumbnailImageUseCase(
            kodein.instance<PublicAdapter>(), kodein.instance<ContextFactory>().context!!, kodein.instance<ExecutionThread>())
    /**
     * Set only by bind, and the click listener reads it, so a click before the first bind throws.
     */
    private lateinit var item: SelfieViewModel

    init {
        viewItem.setOnClickListener {
            select()
            listener.onThumbnailClicked(item)
        }
    }

    fun bind(item: SelfieViewModel) {
        this.item = item
        // Cancels any download still running for the item this recycled holder showed before, so
        // that a late result cannot overwrite the new thumbnail.
        getThumbnailUseCase.unsubscribe()
        if (item.hardCodedSelfieViewModel != null) {
            progressBar.visibility = View.GONE
            thumbnailImageView.setImageResource(item.hardCodedSelfieViewModel.thumbnailRes)
        } else if (item.selfieFrameResponseViewModel != null) {
            progressBar.visibility = View.VISIBLE
            // The thumbnail URL is mapped to a local file path; a non-null result means the file
            // was saved earlier and no network call is made.
            val imagePath = getImageFromInternal(asSelfieThumbImagePath(item.selfieFrameResponseViewModel.selfieFrameIdentifier.selfieFrameThumbnailUrl), viewItem.context)
            if (imagePath == null) {
                getThumbnailUseCase.execute(
                        SelfieThumbnailSubscriber(), item.selfieFrameResponseViewModel.selfieFrameIdentifier.selfieFrameThumbnailUrl)
            } else {
                loadImageFromPath(imagePath)
            }
        }
    }

    fun deselect() = thumbnailImageView.setSelected(false)

    fun select() = thumbnailImageView.setSelected(true)

    fun performClick() {
        viewItem.performClick()
    }

    private fun loadImageFromPath(imagePath: String) {
        progressBar.visibility = View.GONE
        // Both the disk and memory caches are skipped, so Glide reads the file from storage on
        // every load.
        Glide.with(viewItem.context)
                .load(imagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(thumbnailImageView)
    }

    /**
     * Declared inner so its callbacks can reach the holder's views and the shared use case.
     */
    private inner class SelfieThumbnailSubscriber : Subscriber<String>() {
        override fun onNext(imagePath: String?) {
            if (imagePath != null) {
                loadImageFromPath(imagePath)
            }
        }
        override fun onCompleted() {
            getThumbnailUseCase.unsubscribe()
        }

        /**
         * On error the progress bar is hidden and no image is loaded.
         */
        override fun onError(throwable: Throwable?) {
            progressBar.visibility = View.GONE
            thumbnailImageView.setImageDrawable(null)
            getThumbnailUseCase.unsubscribe()
        }
    }
}
