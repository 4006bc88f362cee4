/*
 * Shows one milestone's details. The hosting activity's intent supplies a milestone identifier,
 * which goes to the presenter together with this fragment as its view, and then milestones are
 * fetched. The MilestoneDetailsView overrides fill in the title, description, share button and
 * badge image. The presenter and the two tagged use cases it may need are resolved through Kodein.
 * The host activity must implement MilestoneDetailsCallback, because navigation to the selfie
 * screen is handed to it.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.R
import nz.co.lanvivio.app.R as AppR
import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity
import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneIdentifier
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameIdentifier
import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetMilestonesUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetMilestoneBadgeUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.presenters.MilestoneDetailsPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.extensions.addTemporaryOnGlobalLayoutListener
import nz.co.lanvivio.ui.callbacks.MilestoneDetailsCallback
import nz.co.lanvivio.ui.views.MilestoneDetailsView

class MilestoneDetailsFragment : BaseFragment(), MilestoneDetailsView,
    View.OnClickListener {

    /**
     * Assigned in onAttach; being lateinit, any use before attach throws.
     */
    private lateinit var callback: MilestoneDetailsCallback

    /**
     * Resolved lazily on first access, which in this class is the initialize call in
     * onActivityCreated.
     */
    override val presenter: MilestoneDetailsPresenter by lazy {
        kodein.instance<MilestoneDetailsPresenter>()
    }
    /**
     * Each provider builds a new use case instance every time it is resolved, and the string tags
     * let the two UseCase bindings be requested by name.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
        bind<UseCase<Void, List<MilestoneViewModel>>>("GetMilestonesUseCase") with
                provider {
                    GetMilestonesUseCase(instance<ExecutionThread>())
                }
        bind<UseCase<String, String>>("GetMilestoneBadgeUseCase") with
                provider {
                    GetMilestoneBadgeUseCase(
                        instance<PublicAdapter>(),
                        instance<ContextFactory>().context!!,
                        instance<ExecutionThread>()
                    )
                }
    }

    /**
     * Rejecting a host that lacks the callback here makes the failure show at attach time rather
     * than later at navigation.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is MilestoneDetailsCallback) {
            callback = activity
        } else {
            throw IllegalStateException("Activity must implement MilestoneDetailsCallback")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns null when no inflater is given. attachToRoot is false because the fragment
        // manager adds the returned view to the container.
        return inflater?.inflate(AppR.layout.fragment_milestone_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The !! throws if the fragment is no longer attached to an activity.
        val extras = activity!!.intent.extras
        // If the extras or the key are missing, the identifier is null and is still passed to the
        // presenter. The nullable cast accepts null, but a Parcelable of another type throws
        // ClassCastException.
        val milestoneIdentifier = if (extras != null && extras.containsKey("MILESTONE_IDENTIFIER_EXTRA")) {
            extras.getParcelable<Parcelable>("MILESTONE_IDENTIFIER_EXTRA")
        } else {
            null
        } as MilestoneIdentifier?
        presenter.initialize(this, milestoneIdentifier)
        presenter.fetchUserMilestones()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs before onActivityCreated, so the click listener is in place before
        // the presenter is started.
        requireView().findViewById<Button>(R.id.share_to_social_button).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id != null && id == AppR.id.share_to_social_button) {
            presenter.onShareToSocialClicked()
            // The analytics event is logged after the presenter has handled the click.
            firebaseAnalytics.logEvent("Share_a_selfie_milestone_badge", getBundleForEvent())
        }
    }

    fun showLoading () {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    override fun hideLoading () {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }

    override fun updateMilestone(milestone: MilestoneViewModel) {
        // Achieved milestones show the unlocked text and all others show the locked text.
        val description = if (milestone.isAchieved) {
            milestone.unlockedDescription
        } else {
            milestone.lockedDescription
        }
        // A null title shows as an empty label.
        requireView().findViewById<TextView>(R.id.title_label).text = milestone.title ?: ""
        requireView().findViewById<TextView>(R.id.description_label).text = description
        // Sharing is only offered for achieved milestones that have a real selfie frame
        val existsSelfie = milestone.isAchieved && milestone.selfieFrameIdentifier != null &&
                milestone.selfieFrameIdentifier?.selfieFrameUrl != MilestoneEntity.NON_EXISTENT_SELFIE_IDENTIFIER
        // For example, an achieved milestone whose frame URL equals NON_EXISTENT_SELFIE_IDENTIFIER
        // gets a disabled, invisible button.
        if (existsSelfie) {
            enableCtaButton()
        } else {
            disableCtaButton()
        }
        // For achieved milestones the spinner stays up until onResourceReady in
        // updateMilestoneBadge hides it. For locked ones it is hidden at once.
        if (milestone.isAchieved) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    override fun updateMilestoneBadge(path: String) {
        val imageView = requireView().findViewById<ImageView>(R.id.milestone_badge_image_view)
        // Waits for layout so that the image view's measured width is available before sizing the
        // request.
        imageView.addTemporaryOnGlobalLayoutListener {
            val width = requireView().findViewById<ImageView>(R.id.milestone_badge_image_view).width
            Glide.with(activity!!)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(width, width)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        hideLoading()
                        // Returning false lets Glide place the drawable into the target itself.
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        // On failure the progress bar is left as it was, and returning false
                        // leaves failure handling to Glide.
                        return false
                    }
                })
                .dontAnimate()
                .into(requireView().findViewById<ImageView>(R.id.milestone_badge_image_view))
        }
    }

    override fun navigateToTakeASelfieFromMilestoneDetails(selfieFrameIdentifier: SelfieFrameIdentifier) {
        // Navigation belongs to the host activity, which onAttach guaranteed implements the
        // callback.
        callback.navigateToTakeASelfieFromMilestoneDetails(selfieFrameIdentifier)
    }

    private fun enableCtaButton () {
        requireView().findViewById<Button>(R.id.share_to_social_button).isEnabled = true
        requireView().findViewById<FrameLayout>(R.id.button_container).visibility = View.VISIBLE
    }

    private fun disableCtaButton () {
        requireView().findViewById<Button>(R.id.share_to_social_button).isEnabled = false
        // INVISIBLE rather than GONE keeps the container's space, so the surrounding layout does
        // not shift when sharing is unavailable.
        requireView().findViewById<FrameLayout>(R.id.button_container).visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
