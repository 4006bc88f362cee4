/*
 * Milestone details contract: it updates milestone data and the badge image, and opens the selfie
 * flow with a frame identifier. It extends DefaultView, so it declares hideLoading but has no
 * showLoading.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel

interface MilestoneDetailsView : DefaultView {

    fun updateMilestone(milestone: MilestoneViewModel)
    fun updateMilestoneBadge(imageUrl: String)
    fun navigateToTakeASelfieFromMilestoneDetails(selfieFrameIdentifier: SelfieFrameIdentifier)

    fun hideLoading()
}
