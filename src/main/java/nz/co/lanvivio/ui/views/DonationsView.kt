package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel

interface DonationsView {

    fun switchContent(tabType: TabType)

    fun hideLoading()

    /**
     * nextMilestone is null when the current milestone is the highest.
     */
    fun updateMilestone(milestone: MilestoneViewModel.GoalMilestone, nextMilestone: MilestoneViewModel.GoalMilestone?)

    /**
     * path is the badge image's file in internal storage.
     */
    fun updateMilestoneBadge(path: String)

    /**
     * position is the tab's index in the tab layout and label its text.
     */
    enum class TabType(val position: Int, val label: String) {
        PAST_DONATIONS(0, "Past donations"),
        MILESTONE_BADGES(1, "Milestone badges")
    }
}
