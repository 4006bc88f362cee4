/*
 * Presenter that only holds the injected reservation use case, exposed publicly for callers.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmRequestModel
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.ui.views.DefaultView

class TimeSlotsPresenter : Presenter<DefaultView>() {

    val reserveAppointmentUseCase: NetworkUseCase<ReserveConfirmRequestModel, ReserveConfirmResponseModel>
            by instance(tag = "ReserveAppointmentUseCase")

    /**
     * Cancels any reservation the use case is still running.
     */
    override fun destroy() {
        reserveAppointmentUseCase.unsubscribe()
    }

}
