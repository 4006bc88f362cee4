/*
 * After a login result, updates milestones through the activity and passes the original success
 * flag on when that update calls back.
 */
package nz.co.lanvivio.ui.activities

internal class MilestonesAfterLoginCallback(private val activity: BaseActivity, private val onSuccess: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        activity.updateMilestonesAfterLogin { onSuccess(success) }
    }
}
