/*
 * Drives the donations screen: switches content when a tab is selected and loads milestone
 * progress. fetchUserMilestones runs the update use case, and whether that completes or fails, the
 * get use case runs next. The get subscriber caches emitted milestones in milestoneList on onNext
 * and, on onCompleted, picks the current and next goal from that list for the view. When the
 * current goal is achieved, its badge is read from internal storage if present, otherwise
 * requested through the badge use case, whose subscriber passes the returned string to the view.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.Context

import com.github.salomonbrys.kodein.instance
import com.google.android.material.tabs.TabLayout

import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.asMilestoneImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.ui.views.DonationsView

import rx.Subscriber

class DonationsPresenter(private val context: Context) : ActivityPresenter<DonationsView>(), TabLayout.OnTabSelectedListener {

    private val updateMilestonesUseCase : NetworkUseCase<Void, List<MilestoneResponseModel>> by injector.instance("UpdateMilestonesUseCase")
    private val getMilestonesUseCase : UseCase<Void, List<MilestoneViewModel>> by injector.instance("GetMilestonesUseCase")
    private val getMilestoneBadgeUseCase : UseCase<String, String> by injector.instance("GetMilestoneBadgeUseCase")

    /**
     * Shared between onNext and onCompleted of GetMilestonesSubscriber, so onCompleted works on
     * the list from the latest emission.
     */
    private val milestoneList : ArrayList<MilestoneViewModel> by lazy { ArrayList<MilestoneViewModel>() }

    override fun onTabReselected(tab: TabLayout.Tab) {
        /* Unused */
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        /* Unused */
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Matches the tab to a TabType by position and returns after the first match.
        for (tabType in DonationsView.TabType.values()) {
            if (tabType.position == tab.position) {
                when (tabType) {
                    DonationsView.TabType.PAST_DONATIONS -> view.switchContent(DonationsView.TabType.PAST_DONATIONS)
                    DonationsView.TabType.MILESTONE_BADGES -> view.switchContent(DonationsView.TabType.MILESTONE_BADGES)
                    else -> {

                    }
                }
                return
            }
        }
        // Reached only when no TabType has the selected tab's position.
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }

    fun fetchUserMilestones() {
        updateMilestonesUseCase.execute(UpdateMilestonesSubscriber())
    }

    private inner class UpdateMilestonesSubscriber : Subscriber<List<MilestoneResponseModel>>() {
        override fun onCompleted() {
            // Runs after the update finishes so the view is built from the get use case's data.
            getMilestonesUseCase.execute(GetMilestonesSubscriber())
        }

        override fun onError(e: Throwable?) {
            // Same fallback as on completion, so a failed update still shows whatever the get use
            // case returns.
            getMilestonesUseCase.execute(GetMilestonesSubscriber())
        }

        /**
         * Update results are not used here; the view is fed only by the get use case.
         */
        override fun onNext(response: List<MilestoneResponseModel>) {
            // Intentional Override.
        }
    }

    inner class GetMilestonesSubscriber : Subscriber<List<MilestoneViewModel>>() {
        override fun onCompleted() {
            // The Milestone list is sorted by Donations Required (Low -> High).
            val sortedGoals = milestoneList.filterIsInstance<MilestoneViewModel.GoalMilestone>().sortedBy { milestone ->
                milestone.donationsRequired
            }

            // Every goal is taken to share the first goal's donationsCurrent, and nothing is
            // shown when no goal is reached. With requirements 1, 5 and 10 and 6 donations,
            // the current goal is 5 and the next is 10. With 12 donations, the current goal is 10
            // and the next stays null.
            if (sortedGoals.isNotEmpty()) {
                // Retrieve the relevant goals we need to display for the Progress ProgressBar.
                val donationsCurrent = sortedGoals.first().donationsCurrent

                // Iterate through our goals, starting from the highest (assuming they've unlocked all), until we reach our current position.
                // We'll then grab the upcoming goal, which will be the one we display next.
                val currentMilestoneGoal = sortedGoals.lastOrNull { donationsCurrent >= it.donationsRequired } ?: run { view.hideLoading(); return }
                // Stays null when the current goal is already the highest one.
                var nextMilestoneGoal : MilestoneViewModel.GoalMilestone? = null

                // indexOf returns the first equal element, which is the matched goal unless an
                // earlier goal compares equal to it.
                val currentMilestoneGoalIndex = sortedGoals.indexOf(currentMilestoneGoal)

                // With three goals and the current one at index 1, the next goal is the one at
                // index 2; at index 2 no next goal exists.
                if (currentMilestoneGoalIndex != sortedGoals.size - 1) {
                    nextMilestoneGoal = sortedGoals[currentMilestoneGoalIndex + 1]
                }

                view.updateMilestone(currentMilestoneGoal, nextMilestoneGoal)

                if (currentMilestoneGoal.isAchieved) {
                    // The badge path is derived from the goal's image URL; null means no local
                    // copy was found.
                    val milestoneBadgeLocalSrc = getImageFromInternal(asMilestoneImagePath(currentMilestoneGoal.milestoneIdentifier.milestoneImageUrl), context)
                    if (milestoneBadgeLocalSrc == null) {
                        // The URL is passed as the use case parameter, and
                        // MilestoneBadgeSubscriber hides loading when it finishes.
                        getMilestoneBadgeUseCase.execute(MilestoneBadgeSubscriber(), currentMilestoneGoal.milestoneIdentifier.milestoneImageUrl)
                    }
                    else {
                        // A local copy is used directly, so the badge use case is not run.
                        view.updateMilestoneBadge(milestoneBadgeLocalSrc)
                        view.hideLoading()
                    }
                }
            }
        }

        override fun onError(e: Throwable?) {
            // Intentionally unhandled...
        }

        override fun onNext(results: List<MilestoneViewModel>) {
            // Clearing first means a repeated emission replaces the list instead of appending to
            // it.
            milestoneList.clear()
            milestoneList.addAll(results)
        }
    }

    private inner class MilestoneBadgeSubscriber : Subscriber<String>() {
        override fun onCompleted() {
            // The badge use case is unsubscribed on both terminal events before loading is hidden.
            getMilestoneBadgeUseCase.unsubscribe()
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            getMilestoneBadgeUseCase.unsubscribe()
            view.hideLoading()
        }

        override fun onNext(response: String?) {
            // A null response is skipped, so the view keeps its previous badge.
            if (response != null) {
                view.updateMilestoneBadge(response)
            }
        }
    }
}
