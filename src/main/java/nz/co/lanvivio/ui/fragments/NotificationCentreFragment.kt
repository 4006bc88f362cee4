package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import java.util.ArrayList
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateNotificationRequestModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.NotificationHistoryViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.DeleteNotificationsUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetAppointmentByIdUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * Each binding is keyed by its full generic type plus its tag, so a lookup must repeat both
 * exactly or Kodein finds no match.
 */
internal val fragmentModule = Kodein.Module {

    // provider builds a new use case on every retrieval, so no state is shared between callers.
    bind<NetworkUseCase<Void, ArrayList<NotificationHistoryModel>>>("UpdateNotificationHistories") with provider(::UpdateNotificationHistories)

    bind<UseCase<Void, ArrayList<NotificationHistoryViewModel>>>("GetNotificationHistoriesUseCase") with provider(::getNotificationHistories)

    bind<NetworkUseCase<UpdateNotificationRequestModel, Any>>("MarkNotificationHistoryUseCase") with provider(::MarkNotificationHistory)

    bind<UseCase<String, LocationViewModel>>("GetDonationLocationByIdUseCase") with provider(::GetDonationLocationById)

    // adapter, thread and session are looked up on each retrieval and must be bound in the same
    // Kodein container, or retrieval fails.
    bind<NetworkUseCase<String, ReserveConfirmResponseModel>>("GetAppointmentById") with provider {
        val adapter: PrivateAdapter = instance()
        val thread: ExecutionThread = instance()
        val session: ClientSession = instance()
        GetAppointmentByIdUseCase(adapter, thread, session)
    }

    bind<NetworkUseCase<Array<Map<String, String>>, Any>>("DeleteNotificationsUseCase") with provider {
        val adapter: PrivateAdapter = instance()
        val thread: ExecutionThread = instance()
        val session: ClientSession = instance()
        DeleteNotificationsUseCase(adapter, thread, session)
    }
}
