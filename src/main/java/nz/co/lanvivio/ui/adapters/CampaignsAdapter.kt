/*
 * Shows campaigns as ViewPager pages, reporting a page count of 100 times the campaign count so
 * each page position wraps onto the list with a modulo. setItems replaces the list and refreshes
 * the pager. instantiateItem inflates a page, fills it through bindView and adds it to the
 * container, and destroyItem removes it again. Each page loads its image with Glide and passes its
 * campaign to the listener when clicked.
 */
package nz.co.lanvivio.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel
import nz.co.lanvivio.ui.adapters.listeners.OnCampaignPageListener

class CampaignsAdapter(private val context: Context, private val listener: OnCampaignPageListener) : PagerAdapter() {

    private val items = mutableListOf<CampaignViewModel>()

    /**
     * instantiateItem returns the inflated view itself as the page key, so a page matches its key
     * only when both are the same object.
     */
    override fun isViewFromObject(p0: View, p1: Any): Boolean {
        return p0 == p1
    }

    // Repeats the campaigns so the pager can keep scrolling round them
    override fun getCount(): Int = items.count() * 100

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_campaign, container, false)
        bindView(view, position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    fun setItems(items: List<CampaignViewModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun bindView(view: View, position: Int) {
        // With 3 campaigns the pager has 300 pages, and page 7 shows item 7 % 3 = 1.
        val item: CampaignViewModel = this.items[position % this.items.count()]
        val imageView = view.findViewById<ImageView>(R.id.image_view)
        val titleTextView = view.findViewById<TextView>(R.id.title_text_view)
        val subtitleTextView = view.findViewById<TextView>(R.id.subtitle_text_view)
        Glide
            .with(context)
            .load(item.campaignImagePath)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
        titleTextView.text = item.campaignTitle
        subtitleTextView.text = item.campaignSubtitle
        view.setOnClickListener { listener.OnCampaignPageClicked(item) }
    }
}
