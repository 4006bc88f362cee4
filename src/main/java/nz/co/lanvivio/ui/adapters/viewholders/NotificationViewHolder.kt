/*
 * Shows one notification history entry as a RecyclerView row and reports taps on it. create
 * inflates the row layout without attaching it and wraps it in a holder that keeps the listener.
 * The click handler is set once in init but reads the item and position only when the tap happens.
 * So after a holder is recycled it reports whichever entry bind stored last. bind must run before
 * any tap, because item has no value until then.
 */
package nz.co.lanvivio.ui.adapters.viewholders

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.ui.adapters.listeners.OnNotificationsListener

class NotificationViewHolder(
	view: View, private val listener: OnNotificationsListener
) : RecyclerView.ViewHolder(view) {

	/**
	 * Replaced on every bind; reading it earlier throws UninitializedPropertyAccessException.
	 */
	private lateinit var item: NotificationHistoryViewModel

	private val viewItem: View by bindView(R.id.item)
	private val titleTextView: TextView by bindView(R.id.notification_title)
	private val msgTextView: TextView by bindView(R.id.notification_text)

	companion object {
		fun create(container: ViewGroup, listener: OnNotificationsListener): NotificationViewHolder {
			var view = LayoutInflater.from(container.context)
					.inflate(R.layout.item_notification, container, false)

			return NotificationViewHolder(
					view,
					listener)
		}
	}

	init {
		viewItem.setOnClickListener {
			// adapterPosition is read at tap time, so it gives the row's current position rather
			// than its position when bound.
			listener.onNotificationClicked(item, adapterPosition)
		}

	}

	fun bind(viewModel: NotificationHistoryViewModel) {
		this.item = viewModel

		titleTextView.text = item.title
		msgTextView.text = item.text

		// Unread notifications get a bold title
		if (item.viewed) {
			setTextAppearanceForLabel(titleTextView, R.style.TextAppearance_AppTheme_ListTitleText)
		}
		else {
			setTextAppearanceForLabel(titleTextView, R.style.TextAppearance_AppTheme_ListTitleTextBold)
		}
	}

	private fun setTextAppearanceForLabel(view: TextView, styleResId: Int) {
		// Below API 23 only the Context-taking overload exists; from 23 the single-argument form
		// is used.
		if (Build.VERSION.SDK_INT < 23) {
			view.setTextAppearance(view.context, styleResId)
		} else {
			view.setTextAppearance(styleResId)
		}
	}
}
