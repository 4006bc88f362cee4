package nz.co.lanvivio.infrastructure.presenters

import com.alamkanak.weekview.WeekViewEvent
import com.github.salomonbrys.kodein.instance

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import nz.co.lanvivio.infrastructure.data.network.TimeSlotsRequest
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.DefaultView

/**
 * This class only holds and stops the time-slot use case; its view is never called.
 */
class DaysViewPresenter: Presenter<DefaultView>() {

    private companion object

    val getTimeSlotsUseCase: UseCase<TimeSlotsRequest, HashMap<Date, ArrayList<WeekViewEvent>>>
            by
        injector.instance("GetTimeSlotsUseCase")

    override fun destroy() {
        getTimeSlotsUseCase.unsubscribe()
    }

}
