/*
 * Loads milestone badges, trying the network update first and falling back to
 * GetMilestonesUseCase. fetchUserMilestones runs the update use case, whose subscriber maps the
 * responses to view models and fills the adapter. On error, it hides loading and runs the get use
 * case, whose subscriber fills the adapter the same way. destroy unsubscribes both use cases.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.MilestoneBadgesView

import rx.Subscriber

class MilestoneBadgesPresenter : Presenter<MilestoneBadgesView>() {

    /**
     * Both use cases are injected through Kodein, looked up by their tag strings.
     */
    private val updateMilestonesUseCase: NetworkUseCase<Void, List<MilestoneResponseModel>> by instance("UpdateMilestonesUseCase")
    private val getMilestonesUseCase: UseCase<Void, List<MilestoneViewModel>> by instance("GetMilestonesUseCase")

    fun fetchUserMilestones() {
        updateMilestonesUseCase.execute(UpdateMilestonesSubscriber())
    }

    override fun destroy() {
        updateMilestonesUseCase.unsubscribe()
        getMilestonesUseCase.unsubscribe()
    }

    private inner class UpdateMilestonesSubscriber : Subscriber<List<MilestoneResponseModel>>() {
        override fun onNext(response: List<MilestoneResponseModel>) {
            val milestones = MilestoneViewModel.mapFromNetwork(response)
            view.populateAdapter(milestones)
        }

        override fun onCompleted() {
            view.hideLoading()
        }

        /**
         * The fallback runs only on error, so a successful network call that emits an empty list
         * leaves the adapter empty and never queries the get use case.
         */
        override fun onError(e: Throwable) {
            view.hideLoading()
            getMilestonesUseCase.execute(GetMilestonesSubscriber())
        }
    }

    private inner class GetMilestonesSubscriber : Subscriber<List<MilestoneViewModel>>() {
        override fun onNext(results: List<MilestoneViewModel>) {
            view.populateAdapter(results)
        }

        override fun onCompleted() {
            view.hideLoading()
        }

        override fun onError(e: Throwable) {
            view.hideLoading()
        }
    }
}
