/*
 * Shows one blood centre as a RecyclerView row and sends taps to OnOurBloodCentreListener. create
 * inflates the row layout without attaching it to the container. init sets the click handler once,
 * and bind then supplies the entry that each tap reports. bind must run before the first tap.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.ui.adapters.listeners.OnOurBloodCentreListener

class OurBloodCentreViewHolder(
	view: View, private val listener: OnOurBloodCentreListener
) : RecyclerView.ViewHolder(view) {

	/**
	 * Set by bind, so a recycled holder reports the entry it was most recently bound to.
	 */
	private lateinit var item: OurBloodCentreViewModel

	private val viewItem: View by bindView(R.id.item)
	private val nameTextView: TextView by bindView(R.id.name_text_view)
	private val addressTextView: TextView by bindView(R.id.address_text_view)
	private val phoneTextView: TextView by bindView(R.id.phone_text_view)

	companion object {
		fun create(container: ViewGroup, listener: OnOurBloodCentreListener): OurBloodCentreViewHolder {
			var view = LayoutInflater.from(container.context)
					.inflate(R.layout.item_our_blood_centre, container, false)

			return OurBloodCentreViewHolder(
					view,
					listener)
		}
	}

	init {
		viewItem.setOnClickListener {
			listener.onOurBloodCentreClicked(item)
		}

	}

	/**
	 * All three labels are overwritten on every call, so a recycled row never keeps another
	 * centre's text.
	 */
	fun bind(viewModel: OurBloodCentreViewModel) {
		this.item = viewModel

		nameTextView.text = item.donorCentreName
		addressTextView.text = item.address
		phoneTextView.text = item.phoneNumber
	}
}
