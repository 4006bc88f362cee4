/*
 * Shows the donations screen: a header with the user's current milestone and progress toward the
 * next one, and two tabs that switch between a donation history container and a milestone badges
 * container. The Kodein module supplies the presenters and milestone use cases, and onPostCreate
 * hands that kodein to the presenter, builds the tabs, measures the layout and finally asks the
 * presenter to fetch milestones. The presenter then calls back through the DonationsView methods:
 * updateMilestone fills and reveals the header, and updateMilestoneBadge loads the badge image and
 * clears the loading views. Two fields carry state between callbacks: screenWidth is set after the
 * first layout pass, and milestoneSelfieFrameIdentifier is set by updateMilestone and read when
 * the share button is tapped.
 */
package nz.co.lanvivio.ui.activities

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import kotlinx.android.synthetic.main.activity_donations.*
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetMilestonesUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateMilestonesUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetMilestoneBadgeUseCase
import nz.co.lanvivio.infrastructure.presenters.DonationHistoryPresenter
import nz.co.lanvivio.infrastructure.presenters.DonationsPresenter
import nz.co.lanvivio.infrastructure.presenters.MilestoneBadgesPresenter
import nz.co.lanvivio.infrastructure.utils.extensions.addTemporaryOnGlobalLayoutListener
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.ui.callbacks.DonationsCallback
import nz.co.lanvivio.ui.views.DonationsView
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.floor

class DonationsActivity : BaseActivity(), DonationsView, DonationsCallback, View.OnClickListener {

    companion object {}

    /**
     * Stays null until the coordinator layout's first global layout callback, so getScreenWidth
     * reports 0 before then.
     */
    private var screenWidth: Int? = null
    /**
     * Holds the default tab until onPostCreate replaces it with the value from the intent's
     * "TAB_TYPE_EXTRA", when that extra is present.
     */
    private var chosenTabType: DonationsView.TabType =
        DonationsView.TabType.PAST_DONATIONS
    /**
     * Automatic screen tracking is off; analytics events are logged through trackEvent in
     * switchContent and on the share tap instead.
     */
    override val isScreenAutomaticallyTracked = false
    /**
     * Filled by updateMilestone; until then a tap on the share button does nothing.
     */
    private var milestoneSelfieFrameIdentifier: SelfieFrameIdentifier? = null

    override val layoutRes: Int
        get() = R.layout.activity_donations

    /**
     * Each binding is a provider, so every lookup builds a new instance, and the string tags on
     * the use cases must match the names under which they are requested.
     */
    override val activityModule = Kodein.Module {

        bind<DonationHistoryPresenter>() with provider {
            DonationHistoryPresenter()
        }

        bind<MilestoneBadgesPresenter>() with provider {
            MilestoneBadgesPresenter()
        }

        bind<NetworkUseCase<Void, List<MilestoneResponseModel>>>("UpdateMilestonesUseCase") with provider {
            UpdateMilestonesUseCase(apiAdapter = instance(), contextFactory = instance(), executionThread = instance(), clientSession = instance())
        }
        bind<UseCase<Void, List<MilestoneViewModel>>>("GetMilestonesUseCase") with provider {
            GetMilestonesUseCase(
                executionThread = instance()
            )
        }
        bind<UseCase<String, String>>("GetMilestoneBadgeUseCase") with provider {
            GetMilestoneBadgeUseCase(
                apiAdapter = instance(),
                context = instance<ContextFactory>().getContext()!!,
                executionThread = instance()
            )
        }
    }

    override val screenName = ""

    /**
     * Lazy, so the presenter is built on first use in onPostCreate, after the activity already
     * exists to be passed in as its view.
     */
    private val presenter: DonationsPresenter by lazy {
        DonationsPresenter(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Runs before the presenter is registered as the tab listener and before
        // fetchUserMilestones, both of which come later in this method.
        presenter.initialize(this, kodein)

        // The header stays hidden until updateMilestone makes it visible.
        app_bar_layout.visibility = View.INVISIBLE
        draw_shadow_layout.visibility = View.INVISIBLE

        share_to_social_button.visibility = View.INVISIBLE
        share_to_social_button.setOnClickListener(this)

        chosenTabType = if (intent.hasExtra("TAB_TYPE_EXTRA")) {
            // The cast throws ClassCastException if the extra holds anything other than a TabType.
            intent.getSerializableExtra("TAB_TYPE_EXTRA") as DonationsView.TabType
        } else {
            DonationsView.TabType.PAST_DONATIONS
        }

        // Adds one tab per TabType, in declaration order, and selects the tab that matches
        // chosenTabType; the presenter is attached as the listener only afterwards, so this first
        // selection never reaches it, and switchContent below shows the right container directly.
        DonationsView.TabType.values().forEach {
            tab_layout.newTab().apply {
                text = it.label
                tab_layout.addTab(this, it == chosenTabType)
            }
        }

        switchContent(chosenTabType)

        tab_layout.addOnTabSelectedListener(presenter)

        // Widths are read inside layout callbacks because views report 0 before they are measured.
        coordinator_layout.addTemporaryOnGlobalLayoutListener {

            screenWidth = coordinator_layout.width

            // Makes the badge container a square half the coordinator's width; a 1080 px wide
            // coordinator gives a 540 x 540 container.
            badge_container.addTemporaryOnGlobalLayoutListener {
                badge_container.layoutParams.apply {
                    width = coordinator_layout.width / 2
                    height = coordinator_layout.width / 2
                    badge_container.layoutParams = this
                }
            }
        }

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }

        presenter.fetchUserMilestones()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The home arrow acts as back, and the call still falls through to super for its
            // return value.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Logs the share event and opens the selfie screen only once a milestone has supplied
            // a frame identifier.
            R.id.share_to_social_button -> milestoneSelfieFrameIdentifier?.let {
                firebaseAnalytics.logEvent("Share_a_selfie_blood_used", getBundleForEvent())
                navigator.navigateToTakeASelfieFromMilestoneDetails(this, it)
            }
        }
    }

    /**
     * Exactly one of the two containers is visible afterwards, and every call logs an event,
     * including the first call from onPostCreate.
     */
    override fun switchContent(tabType: DonationsView.TabType) {
        when (tabType) {
            DonationsView.TabType.PAST_DONATIONS -> {
                donation_history_fragment_container.visibility = View.VISIBLE
                milestone_badges_fragment_container.visibility = View.GONE
                trackEvent("Donation_History")
            }
            DonationsView.TabType.MILESTONE_BADGES -> {
                milestone_badges_fragment_container.visibility = View.VISIBLE
                donation_history_fragment_container.visibility = View.GONE
                trackEvent("Milestone_Badge")
            }
        }
    }

    /**
     * Hides both the progress bar and the loading view, whereas hideLoadingIndicator clears only
     * the loading view.
     */
    override fun hideLoading() {
        progress_bar.visibility = View.GONE
        loading_view.visibility = View.GONE
    }

    override fun updateMilestone(milestone: MilestoneViewModel.GoalMilestone, nextMilestone: MilestoneViewModel.GoalMilestone?) {

        app_bar_layout.visibility = View.VISIBLE
        draw_shadow_layout.visibility = View.VISIBLE

        title_label.text = milestone.title ?: ""

        milestoneSelfieFrameIdentifier = milestone.selfieFrameIdentifier

        // With no next milestone the user sits on the last milestone, so the progress details are
        // hidden and the bar is filled to 100.
        if (nextMilestone == null) {

            description_label.visibility = View.GONE
            milestone_progress_view.visibility = View.GONE
            milestone_start_layout.visibility = View.GONE
            milestone_end_layout.visibility = View.GONE
            animateProgress(100)

        } else {

            // A "Welcome" milestone with no donations yet shows its unlocked description and the
            // share button instead of progress, and also hides the tabs and the shadow.
            if (milestone.title == "Welcome" && milestone.donationsCurrent == 0) {

                description_label.text = milestone.unlockedDescription
                progress_bar_container.visibility = View.GONE
                tab_layout.visibility = View.GONE
                draw_shadow_layout.visibility = View.GONE
                share_to_social_button.visibility = View.VISIBLE

            } else {

                // For example, with 7 donations now and the next milestone at 10, the description
                // reports 3.
                val donationsRequiredForNextMilestone = (nextMilestone.donationsRequired - milestone.donationsCurrent)
                val donationsRequired = resources.getString(R.string.lbl_donations_required_next_milestone, donationsRequiredForNextMilestone)
                description_label.text = donationsRequired
                description_label.visibility = View.VISIBLE
                milestone_progress_view.visibility = View.VISIBLE
                milestone_start_layout.visibility = View.VISIBLE
                milestone_end_layout.visibility = View.VISIBLE

                // Progress is the share of the gap between the two milestones that has been
                // covered: with current 7, this milestone at 5 and the next at 10, 7 - 5 = 2 and 2
                // / |10 - 5| = 0.4, which gives 40.
                val progressValue = milestone.donationsCurrent.toDouble().minus(milestone.donationsRequired.toDouble()).run {
                    val currentNumberOfDonations = floor(this).toInt().absoluteValue
                    (currentNumberOfDonations.toFloat().div(abs(nextMilestone.donationsRequired - milestone.donationsRequired)).times(100f).toInt())
                }

                milestone_progress_view_label.text = milestone.donationsCurrent.toString()
                milestone_start_label.text = milestone.donationsRequired.toString()
                milestone_end_label.text = nextMilestone.donationsRequired.toString()

                animateProgress(progressValue)

            }
        }
    }

    /**
     * The Glide request is built inside the layout callback so that the view's width is known, and
     * the image is sized to a width by width square.
     */
    override fun updateMilestoneBadge(path: String) {
        milestone_badge_image_view.addTemporaryOnGlobalLayoutListener {
            val width = milestone_badge_image_view.width
            // Both disk and memory caching are skipped, so each call loads the badge from the path
            // again.
            Glide.with(this)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(width, width)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // Returning false lets Glide still put the drawable into the view; the
                        // loading views are cleared only on success.
                        hideLoading()
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // Returning false leaves failure handling to Glide, and the loading views
                        // remain visible.
                        return false
                    }

                })
                .dontAnimate()
                .into(milestone_badge_image_view)
        }
        // The loading views may be gone already, and hiding them again lays nothing out, so a
        // layout is asked for here.
        milestone_badge_image_view.requestLayout()
    }

    override fun trackEvent(eventName: String) {
        firebaseAnalytics.logEvent(eventName, getBundleForEvent())
    }

    override fun getScreenWidth(): Int {
        return screenWidth ?: 0
    }

    override fun navigateToMilestoneDetails(milestoneIdentifier: MilestoneIdentifier) {
        navigator.navigateToMilestoneDetails(this, milestoneIdentifier)
    }

    override fun showLoadingIndicator() {
        loading_view.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        loading_view.visibility = View.GONE
    }

    /**
     * Animates the bar from 0 to percentage over 800 ms, starting after a 500 ms delay, with a
     * fresh animator on each call.
     */
    private fun animateProgress(percentage: Int) {

        val updateListener = ValueAnimator.AnimatorUpdateListener { animation ->

            val value = animation.animatedValue as Int
            milestone_progress_bar.progress = value

            // The marker's travel is the bar width minus half the marker width: a 600 px bar and
            // an 80 px marker give 560, so at 40 the marker's x is 224.
            val translateX = milestone_progress_bar.width.minus(milestone_progress_view.width.div(2))
            milestone_progress_view.x = value.div(100f).times(translateX)

        }

        val valueAnimator by lazy {

            ValueAnimator.ofInt(0, percentage).apply {
                interpolator = FastOutSlowInInterpolator()
                addUpdateListener(updateListener)
                duration = 800
            }
        }

        valueAnimator.startDelay = 500
        valueAnimator.start()
    }
}
