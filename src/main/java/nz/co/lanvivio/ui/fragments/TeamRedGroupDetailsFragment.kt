/*
 * Shows one Team Red group's details (name, donation totals by type, member count, lives saved and
 * logo) and the current user's own donation count, and lets the user join or leave the group. The
 * fragment acts as a passive view: clicks and connectivity events go to the presenter, which
 * drives the view through its show, hide, enable and update methods. Hosting-activity concerns
 * such as navigation, the current user, connectivity checks and error banners are delegated
 * through the callback interface. The lifecycle order matters: onAttach stores the callback,
 * onCreate reads the team from the arguments, onViewCreated wires listeners and builds the privacy
 * text, and onActivityCreated starts the presenter. The Kodein module registers four use cases
 * under string tags.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import android.content.SharedPreferences

import kotlinx.android.synthetic.main.fragment_team_red_group_details.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.TeamRedResponseModel
import nz.co.lanvivio.infrastructure.data.network.UpdateTeamRedRequestModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetTeamByIdUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.EditTeamRedUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateTeamByIdUseCase
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.TeamRedGroupDetailsPresenter
import nz.co.lanvivio.ui.callbacks.TeamRedGroupDetailsCallback
import nz.co.lanvivio.ui.views.TeamRedGroupDetailsView

/**
 * Team Red group details fragment.
 */

class TeamRedGroupDetailsFragment : BaseFragment(), TeamRedGroupDetailsView, View.OnClickListener {

    // Override the presenter variable for type casting
    override val presenter: TeamRedGroupDetailsPresenter by lazy { kodein.instance<TeamRedGroupDetailsPresenter>() }

    /**
     * Stays null when the arguments carry no team; it is passed to the presenter unchanged, so the
     * presenter decides what a missing team means.
     */
    private var teamViewModel: TeamViewModel? = null
    /**
     * Assigned in onAttach; any callback use before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callback: TeamRedGroupDetailsCallback

    /**
     * Each binding is a provider, so Kodein builds a new use case on every request instead of
     * sharing one instance.
     */
    override val fragmentModule = Kodein.Module {
        // The tag string identifies this binding, and a lookup must use the same type and tag to
        // get it.
        bind<NetworkUseCase<UpdateTeamRedRequestModel, ArrayList<TeamRedResponseModel>>>("EditTeamRedUseCase") with
                provider {
                    EditTeamRedUseCase(instance<PrivateAdapter>(), instance<ExecutionThread>(),
                            instance<ClientSession>())
                }
        // The Void input type means this use case takes no request parameters.
        bind<NetworkUseCase<Void, UserInfoModel>>("GetUserInfoUseCase") with
                provider {
                    GetUserInfoUseCase(instance<PrivateAdapter>(), instance<SharedPreferences>(),
                            instance<MsalProviderMultiple>(), instance<ExecutionThread>(),
                            instance<ClientSession>())
                }
        bind<UseCase<String, Void>>("UpdateTeamByIdUseCase") with
                provider { UpdateTeamByIdUseCase(instance<PublicAdapter>(), instance<ExecutionThread>()) }
        // Built with only an execution thread, and its result type allows null when no team is
        // produced.
        bind<UseCase<String, TeamViewModel?>>("GetTeamByIdUseCase") with
                provider { GetTeamByIdUseCase(instance<ExecutionThread>()) }
    }

    /**
     * Fails fast with IllegalStateException if the host activity does not implement the callback,
     * because most view methods forward to it.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        this.callback = if (activity is TeamRedGroupDetailsCallback)
            activity
        else
            throw IllegalStateException("Activity must implement TeamRedGroupDetailsCallback")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the key, teamViewModel keeps its null default.
        if (arguments.containsKey("TEAM_VIEW_MODEL_EXTRA")) {
            teamViewModel = arguments.getParcelable("TEAM_VIEW_MODEL_EXTRA")
        }

    }

    /**
     * Returns null when the inflater is null; attachToRoot is false because the fragment manager
     * adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_team_red_group_details, container, false)
    }

    /**
     * Runs after onViewCreated, so the layout's views exist when the presenter pushes team data
     * into them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.initialize(this)
        presenter.showGroupDetails(teamViewModel)
    }

    /**
     * All three clickable views share this fragment as their listener, and onClick tells them
     * apart by id; the privacy text is built here because it needs the inflated text view.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        approximate_lives_saved_layout.setOnClickListener(this)
        join_button.setOnClickListener(this)
        leave_button.setOnClickListener(this)

        updatePrivacyPolicyText()
    }

    override fun showLoading() {
        progress_bar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progress_bar.visibility = View.GONE
    }

    /**
     * The double-bang throws NullPointerException if the host has no user yet.
     */
    override fun getUser(): UserInfoModel {
        return callback.user!!
    }

    override fun hasInternetConnection(): Boolean {
        return callback.hasInternetConnection()
    }

    override fun requestServerErrorBanner() {
        callback.requestServerErrorBanner()
    }

    override fun showInternetConnectionErrorDialog() {
        callback.showInternetConnectionErrorDialog()
    }

    /**
     * Fills every team statistic from the view model and loads the logo from the given url.
     */
    override fun updateTeamDetails(teamViewModel: TeamViewModel, url: String) {
        // Set team name
        team_name_text_view.text = teamViewModel.teamRedName
        // Set total donations
        val totalDonations = teamViewModel.totalWholeBlood + teamViewModel.totalPlasma + teamViewModel.totalPlatelet
        // The sum picks the plural form and is also the format argument, e.g. 3 whole blood, 2
        // plasma and 1 platelet give 6 and the quantity string for 6.
        team_donations_text_view.text =
                resources.getQuantityString(R.plurals.totalDonations, totalDonations, totalDonations)
        // Set members number
        members_text_view.text = teamViewModel.totalMembers.toString()
        // Set whole blood total
        whole_blood_donations_text_view.text =
                teamViewModel.totalWholeBlood.toString()
        // Set plasma total
        plasma_donations_text_view.text =
                teamViewModel.totalPlasma.toString()
        // Set platelet total
        platelet_donations_text_view.text =
                teamViewModel.totalPlatelet.toString()
        // Set lives saved total
        approximate_lives_saved_text_view.text =
                teamViewModel.livesSaved.toString()

        // The placeholder logo shows while the image loads and again if loading fails.
        Glide.with(activity).load(url).placeholder(R.drawable.team_red_logo_placeholder).error(R.drawable.team_red_logo_placeholder)
                .into(logo_image_view)
    }

    /**
     * donationCount is both the plural quantity and the value printed, as with the team total.
     */
    override fun updateMyContributions(userInfoModel: UserInfoModel) {
        val donationCount = userInfoModel.donationCount
        total_donations_text_view.text =
                resources.getQuantityString(R.plurals.totalDonations, donationCount, donationCount)
    }

    /**
     * The host activity shows the dialog; this method only forwards the request.
     */
    override fun showTotalLivesSavedDialog() {
        callback.onApproximateLivesSavedClicked()
    }

    override fun showMainContent() {
        content_view.visibility = View.VISIBLE
    }

    override fun hideMainContent() {
        content_view.visibility = View.GONE
    }

    override fun showCtaLoading() {
        cta_progress_bar.visibility = View.VISIBLE
    }

    override fun hideCtaLoading() {
        cta_progress_bar.visibility = View.GONE
    }

    override fun showMyContributions() {
        my_contributions_layout.visibility = View.VISIBLE
    }

    override fun hideMyContributions() {
        my_contributions_layout.visibility = View.GONE
    }

    override fun showGroupDetailsHeader() {
        group_details_header.visibility = View.VISIBLE
    }

    override fun hideGroupDetailsHeader() {
        group_details_header.visibility = View.GONE
    }

    override fun showPrivacyPolicy() {
        privacy_policy_layout.visibility = View.VISIBLE
    }

    override fun hidePrivacyPolicy() {
        privacy_policy_layout.visibility = View.GONE
    }

    override fun showJoinButton() {
        join_button.visibility = View.VISIBLE
    }

    override fun hideJoinButton() {
        join_button.visibility = View.GONE
    }

    override fun showLeaveButton() {
        leave_button.visibility = View.VISIBLE
    }

    override fun hideLeaveButton() {
        leave_button.visibility = View.GONE
    }

    override fun enableJoinButton() {
        join_button.isEnabled = true
    }

    override fun disableJoinButton() {
        join_button.isEnabled = false
    }

    override fun enableLeaveButton() {
        leave_button.isEnabled = true
    }

    override fun disableLeaveButton() {
        leave_button.isEnabled = false
    }

    /**
     * The flag picks which host callback runs: true for joining, false for leaving.
     */
    override fun navigateToMyProfile(isJoinAction: Boolean) {
        if (isJoinAction) {
            callback.onJoinGroupActionInvoked()
        } else {
            callback.onLeaveGroupActionInvoked()
        }
    }

    override fun navigateToUrl(url: String) {
        callback.onLinkClicked(url)
    }

    /**
     * Views other than the three registered ones, or a null view, fall through the when and do
     * nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.approximate_lives_saved_layout -> {
                presenter.onApproximateLivesSavedClicked()
            }
            R.id.join_button -> {
                presenter.onJoinGroupClicked()
            }
            R.id.leave_button -> {
                presenter.onLeaveGroupClicked()
            }
        }
    }

    /**
     * Public entry points for the host activity, which forwards connectivity and refresh events
     * here so the presenter can react.
     */
    fun onInternetConnectionFailed() {
        presenter.onInternetConnectionFailed()
    }

    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    /**
     * Builds the privacy caption so that only the embedded phrase is styled differently and
     * clickable, with plain caption styling before and after it.
     */
    private fun updatePrivacyPolicyText() {
        val spannableText = activity.resources.getString(R.string.msg_team_red_privacy_policy_spannable_text)
        val fullText = activity.resources.getString(R.string.msg_team_red_privacy_policy)

        // Parts that needs to be styled differently
        val spannableTextStartIndex = fullText.indexOf(spannableText)         // Get start index
        // If the phrase is absent from the full text, indexOf returns -1 and the first setSpan
        // throws; e.g. a 40-character text with the phrase at 30 and length 10 gives spans 0–30,
        // 30–40 and an empty 40–40.
        val spannableTextFinalIndex = spannableTextStartIndex + spannableText.length                // Get final index

        // Spans can only be attached to a Spannable copy of the string, not to the plain String.
        val finalTextSpanable = SpannableString(fullText)

        // Caption style covers the text before the phrase.
        finalTextSpanable.setSpan(                                             // Regular text styling
                TextAppearanceSpan(activity, R.style.TeamRedDetails_Caption),
                0,
                spannableTextStartIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Taps on the phrase go to the presenter, which can then call navigateToUrl.
        finalTextSpanable.setSpan(object : ClickableSpan() {                   // Clickable callback
            override fun onClick(view: View) {
                presenter.onPrivacyPolicyClicked()
            }

            // Keeps the theme link color but drops the default underline a ClickableSpan would
            // draw.
            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.color = textPaint.linkColor
                textPaint.isUnderlineText = false
            }
        }, spannableTextStartIndex, spannableTextFinalIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Styling of part of text that redirects
        finalTextSpanable.setSpan(
                TextAppearanceSpan(activity, R.style.TeamRedDetails_Caption_Styled),
                spannableTextStartIndex, // Start index of redirect text
                spannableTextFinalIndex,     // Final index of redirect text
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Remaining text styling
        finalTextSpanable.setSpan(TextAppearanceSpan(activity, R.style.TeamRedDetails_Caption),
                spannableTextFinalIndex,
                fullText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The text is set only after all spans are attached to it.
        privacy_policy_text_view.text = finalTextSpanable
        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpan, so
        // the phrase would not respond.
        privacy_policy_text_view.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Only calls the superclass; nothing is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
