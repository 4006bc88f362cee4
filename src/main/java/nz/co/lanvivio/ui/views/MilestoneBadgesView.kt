/*
 * Milestone badge screen contract that fills its adapter with milestones.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel

interface MilestoneBadgesView : LoadDataView {
    fun populateAdapter(milestones: List<MilestoneViewModel>)
}
