/*
 * Shows one milestone's details and badge, and starts the selfie flow for it. initialize should
 * run before fetchUserMilestones so the selected identifier is set. The get subscriber caches
 * every milestone in milestonesList. On completion it finds the one whose image URL matches and
 * updates the view. For an achieved milestone it loads the badge from internal storage or, if that
 * returns null, through the badge use case. onShareToSocialClicked reads the same cache.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.Context

import com.github.salomonbrys.kodein.instance

import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.asMilestoneImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.ui.views.MilestoneDetailsView

import rx.Subscriber

class MilestoneDetailsPresenter(private val context: Context) : Presenter<MilestoneDetailsView>() {

    /**
     * Set by initialize; while null, onShareToSocialClicked returns early.
     */
    private var selectedMilestoneIdentifier: MilestoneIdentifier? = null
    private val getMilestonesUseCase: UseCase<Void, List<MilestoneViewModel>> by instance("GetMilestonesUseCase")
    private val getMilestoneBadgeUseCase: UseCase<String, String> by instance("GetMilestoneBadgeUseCase")
    /**
     * Filled only by GetMilestonesSubscriber.onNext, which clears it first, so a repeated fetch
     * replaces the cached milestones rather than appending to them.
     */
    private val milestonesList by lazy { arrayListOf<MilestoneViewModel>() }

    override fun destroy() {
        getMilestonesUseCase.unsubscribe()
        getMilestoneBadgeUseCase.unsubscribe()
    }

    fun initialize(view: MilestoneDetailsView, selectedMilestoneIdentifier: MilestoneIdentifier?) {
        super.initialize(view)
        this.selectedMilestoneIdentifier = selectedMilestoneIdentifier
    }

    fun fetchUserMilestones() {
        getMilestonesUseCase.execute(GetMilestonesSubscriber())
    }

    fun onShareToSocialClicked() {
        if (selectedMilestoneIdentifier == null || milestonesList.isEmpty())
            return

        // Matches by image URL. Nothing happens if no milestone matches or the match has no selfie
        // frame identifier.
        val milestoneUnlocked = milestonesList.firstOrNull { it.milestoneIdentifier.milestoneImageUrl == selectedMilestoneIdentifier?.milestoneImageUrl ?: "" }
        milestoneUnlocked?.selfieFrameIdentifier?.apply {
            view.navigateToTakeASelfieFromMilestoneDetails(this)
        }
    }

    private inner class GetMilestonesSubscriber : Subscriber<List<MilestoneViewModel>>() {
        override fun onNext(results: List<MilestoneViewModel>) {
            milestonesList.clear()
            milestonesList.addAll(results)
        }

        override fun onCompleted() {
            val milestone = milestonesList.firstOrNull { it.milestoneIdentifier.milestoneImageUrl == selectedMilestoneIdentifier?.milestoneImageUrl }
            milestone?.apply {
                view.updateMilestone(this)

                if (this.isAchieved) {
                    val badge = getImageFromInternal(asMilestoneImagePath(this.milestoneIdentifier.milestoneImageUrl), context)

                    // A null badge from internal storage is fetched by URL instead;
                    // MilestoneBadgeSubscriber then shows it and hides loading.
                    if (badge == null) {
                        getMilestoneBadgeUseCase.execute(MilestoneBadgeSubscriber(), this.milestoneIdentifier.milestoneImageUrl)
                    } else {
                        view.updateMilestoneBadge(badge)
                        view.hideLoading()
                    }
                }
            } ?: view.hideLoading()
        }

        override fun onError(e: Throwable) {
            view.hideLoading()
        }
    }

    private inner class MilestoneBadgeSubscriber : Subscriber<String>() {
        override fun onNext(s: String?) {
            s?.let { view.updateMilestoneBadge(it) }
        }

        override fun onCompleted() {
            // Unsubscribes the badge use case once it finishes, on both completion and error,
            // before hiding loading.
            getMilestoneBadgeUseCase.unsubscribe()
            view.hideLoading()
        }

        override fun onError(e: Throwable?) {
            getMilestoneBadgeUseCase.unsubscribe()
            view.hideLoading()
        }
    }
}
