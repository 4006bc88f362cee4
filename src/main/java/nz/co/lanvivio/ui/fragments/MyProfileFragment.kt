/*
 * Shows the signed-in user's profile and a team summary row. It hands the screen's logic to a
 * presenter and hands navigation, user data and connectivity to the host activity through
 * MyProfileCallback. The lifecycle sets the order of calls: onAttach stores the callback,
 * onViewCreated wires the row click listeners, onActivityCreated starts the presenter with this
 * view, and onResume asks for teams. The presenter then drives the widgets through the
 * MyProfileView methods. The host pushes events such as a picked image, a connectivity change or a
 * refresh request through the public methods at the end.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import de.hdodenhof.circleimageview.CircleImageView

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.TeamViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetTeamByIdUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateTeamByIdUseCase
import nz.co.lanvivio.infrastructure.presenters.MyProfilePresenter
import nz.co.lanvivio.ui.callbacks.MyProfileCallback
import nz.co.lanvivio.ui.views.MyProfileView

class MyProfileFragment : BaseFragment(), MyProfileView, View.OnClickListener {

    /**
     * Throws IllegalStateException at once if the host does not implement MyProfileCallback, so
     * every later callback use can assume it is set.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        callback = when (activity) {
            is MyProfileCallback -> activity
            else -> throw IllegalStateException("Activity must implement MyProfileCallback")
        }
    }

    /**
     * Set in onAttach; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: MyProfileCallback

    /**
     * Resolved on first access, which happens in onActivityCreated through presenter.initialize.
     */
    override val presenter: MyProfilePresenter by lazy { kodein.instance<MyProfilePresenter>() }

    /**
     * Each use case is bound under a string tag. Because of `provider`, every lookup builds a new
     * instance, with constructor arguments resolved from the container's other bindings.
     */
    override val fragmentModule = Kodein.Module {
        bind<UseCase<String, Void>>("UpdateTeamByIdUseCase") with provider {
            UpdateTeamByIdUseCase(instance(), instance())
        }

        bind<UseCase<String, TeamViewModel?>>("GetTeamByIdUseCase") with provider {
            GetTeamByIdUseCase(instance())
        }

        bind<NetworkUseCase<Void, UserInfoModel>>("GetUserInfoUseCase") with provider {
            GetUserInfoUseCase(instance(), instance(), instance(), instance(), instance())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null inflater yields a null view, and the later `view!!` calls would then throw.
        return inflater?.inflate(R.layout.fragment_my_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the presenter starts with the views and listeners already
        // in place.
        presenter.initialize(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every row routes its clicks to onClick, which dispatches on the view id.
        view.findViewById<FrameLayout>(R.id.change_profile_image_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.edit_profile_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.my_notes_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.donor_id_card_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.my_donation_locations_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.donation_history_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.milestone_badges_layout).setOnClickListener(this)
        view.findViewById<FrameLayout>(R.id.team_red_group_layout).setOnClickListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the team row is fetched again when the user returns from
        // another screen.
        presenter.getTeams()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showLoading() {
        // Nothing to do
    }

    override fun hideLoading() {
        // Nothing to do
    }

    override fun getUser(): UserInfoModel {
        // Throws NullPointerException if the host has no user yet.
        return callback.user!!
    }

    /**
     * Guards against a destroyed view: when `view` is null, both checks are false and nothing is
     * written.
     */
    override fun updateProfileDetails(userInfoModel: UserInfoModel) {

        // The view may already be gone when the update arrives
        if ((view?.findViewById<TextView>(R.id.user_name_text_view) != null) &&
            (view?.findViewById<TextView>(R.id.user_email_text_view) != null)
        ) {
            // The name is built as first name, a space, then last name; for example "Ana" and
            // "Lee" give "Ana Lee".
            view!!.findViewById<TextView>(R.id.user_name_text_view).text =
                userInfoModel.theUserFirstName + " " + userInfoModel.lastName
            view!!.findViewById<TextView>(R.id.user_email_text_view).text = userInfoModel.email
        }
    }

    override fun updateProfileImage(filename: String) {
        // Unlike updateProfileDetails there is no guard, so this must run while the view exists.
        // The host is also told the new filename.
        Glide.with(this).load(filename).into(view!!.findViewById<CircleImageView>(R.id.user_profile_image_view))
        callback.updateProfileImage(filename)
    }

    override fun showTeamRedGroupLoading() {
        // This method and the other team-row methods below use `view!!`, so they must be called
        // between onViewCreated and onDestroyView.
        view!!.findViewById<ProgressBar>(R.id.team_red_group_progress_bar).visibility = View.VISIBLE
    }

    override fun hideTeamRedGroupLoading() {
        view!!.findViewById<ProgressBar>(R.id.team_red_group_progress_bar).visibility = View.GONE
    }

    override fun showTeamRedGroup() {
        view!!.findViewById<FrameLayout>(R.id.team_red_group_layout).visibility = View.VISIBLE
    }

    override fun hideTeamRedGroup() {
        view!!.findViewById<FrameLayout>(R.id.team_red_group_layout).visibility = View.GONE
    }

    override fun enableTeamRedGroup() {
        view!!.findViewById<FrameLayout>(R.id.team_red_group_layout).isEnabled = true
    }

    override fun disableTeamRedGroup() {
        view!!.findViewById<FrameLayout>(R.id.team_red_group_layout).isEnabled = false
    }

    override fun updateTeamRedGroup(teamViewModel: TeamViewModel) {
        // The three totals are added as numbers inside the template before being placed in the
        // label; for example name "Alpha" with 3, 2 and 1 gives "Alpha (6)".
        view!!.findViewById<TextView>(R.id.team_red_group_label).text = teamViewModel.teamRedName + " (" +
                "${teamViewModel.totalWholeBlood + teamViewModel.totalPlasma + teamViewModel.totalPlatelet})"
    }

    override fun hasInternetConnection(): Boolean {
        return callback.hasInternetConnection()
    }

    override fun requestServerErrorBanner() {
        callback.requestServerErrorBanner()
    }

    override fun navigateToTeamRed() {
        callback.navigateToTeamRed()
    }

    override fun navigateToTeamRedGroupDetails(teamViewModel: TeamViewModel) {
        callback.navigateToTeamRedGroupDetails(teamViewModel)
    }

    /**
     * Ids not listed are ignored. The team row is the only one handled by the presenter; the
     * others go straight to the host.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.change_profile_image_layout -> {
                callback.navigateToProfileImageSelection()
            }

            R.id.edit_profile_layout -> {
                callback.navigateToEditProfile()
            }

            R.id.my_notes_layout -> {
                callback.navigateToMyNotes()
            }

            R.id.donor_id_card_layout -> {
                callback.navigateToDonorCard()
            }
            R.id.donation_history_layout -> {
                callback.navigateToDonationHistory()
            }
            R.id.milestone_badges_layout -> { callback.navigateToMilestoneBadges()
            }
            R.id.my_donation_locations_layout -> {
                callback.navigateToMyDonationLocations()
            }
            R.id.team_red_group_layout -> {
                presenter.onTeamRedGroupClicked()
            }
        }
    }

    /**
     * Passes the current activity, which is null if the fragment has been detached.
     */
    fun onProfileImageUpdated(bitmap: Bitmap) {
        presenter.updateProfileImage(bitmap, activity)
    }

    /**
     * Forwards the host's connectivity-lost event to the presenter.
     */
    fun onInternetConnectionFailed() {
        presenter.onInternetConnectionFailed()
    }

    /**
     * Forwards the host's connectivity-restored event to the presenter.
     */
    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    /**
     * Forwards the host's refresh request to the presenter.
     */
    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    fun onProfileUpdateRequired(activity: AppCompatActivity) {
        // The email is read back from the text view, so it is whatever updateProfileDetails last
        // wrote there, or the layout's text if no update has come yet. Throws if the view is gone.
        presenter.editProfile(activity, view!!.findViewById<TextView>(R.id.user_email_text_view).text.toString())
    }
}
