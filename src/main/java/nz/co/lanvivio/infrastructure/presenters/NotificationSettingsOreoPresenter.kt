/*
 * Holds the injected update use case for the notification settings view, and unsubscribes from it
 * when the presenter is destroyed.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.ui.views.NotificationSettingsView

class NotificationSettingsOreoPresenter: Presenter<NotificationSettingsView>() {

	val updateNotificationSettingsUseCase by injector.instance<NetworkUseCase<Void, ArrayList<Int>>>("UpdateNotificationSettingsUseCase")

	override fun destroy() {
		updateNotificationSettingsUseCase.unsubscribe()
	}
}
