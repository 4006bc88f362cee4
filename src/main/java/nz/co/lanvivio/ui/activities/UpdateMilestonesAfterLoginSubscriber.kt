package nz.co.lanvivio.ui.activities

import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import rx.Subscriber

/**
 * Subscriber that reports whether updating the milestones after login succeeded.
 *
 */
class UpdateMilestonesAfterLoginSubscriber(private val onSuccess: (success: Boolean) -> Unit)
    : Subscriber<List<MilestoneResponseModel>>() {
    /**
     * Executed when the milestones were received successfully
     *
     * @param newDetailParam The response data
     */
    override fun onNext(newDetailParam: List<MilestoneResponseModel>) {
        // Any emission counts as success; the list is not inspected, even when empty.
        onSuccess(true)
    }

    /**
     * Executed when there was an error trying to load the milestones.
     */
    override fun onError(error: Throwable) {
        // The error is turned into false instead of being rethrown.
        onSuccess(false)
    }

    /**
     * Executed when an operation is completed
     */
    override fun onCompleted() {
    }
}
