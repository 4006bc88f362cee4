/*
 * Drives the home screen: a looping, auto-advancing campaign carousel above a grid of donor tiles.
 * A lazily resolved presenter, built from the use cases bound in the fragment module, is started
 * in onActivityCreated and calls back through the CampaignsView methods such as showCampaigns and
 * setUserDetails. Those callbacks rebuild the tiles from the user's blood type, donation count and
 * eligibility dates, and record in donationFlag what the donation card does when tapped.
 * Navigation, alerts and loading or error UI go to the hosting activity through MainCallback, and
 * outbound links open through ACTION_VIEW intents.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.percentlayout.widget.PercentFrameLayout
import androidx.viewpager.widget.ViewPager

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import java.util.Calendar

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.CampaignModel
import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel
import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateDonationHistoryUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateMilestonesUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationHistoryUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationSettingsUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetBarCodeUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateCampaignsUseCase
import nz.co.lanvivio.infrastructure.presenters.CampaignsPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.getDifferenceInDays
import nz.co.lanvivio.infrastructure.utils.MilestoneTile
import nz.co.lanvivio.ui.adapters.CampaignsAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnCampaignPageListener
import nz.co.lanvivio.ui.callbacks.MainCallback
import nz.co.lanvivio.ui.views.CampaignsView
import nz.co.lanvivio.ui.widgets.CirclePageIndicator
import nz.co.lanvivio.ui.widgets.MeasuredViewPager

/**
 * Serves as the presenter's view, the pager's touch listener, the click listener for every tile
 * and the adapter's campaign page listener, so all these events arrive at this one instance.
 */
class MainFragment : BaseFragment(), CampaignsView, View.OnTouchListener,
        View.OnClickListener, OnCampaignPageListener {

    /**
     * Each binding is tagged with a use case name and registered with provider, so its factory
     * builds a new instance on every retrieval. Some factories are first constructed with the
     * fragment and then invoked with the Kodein context; the rest take the context only.
     */
    override val fragmentModule = Kodein.Module {
        bind<NetworkUseCase<Void, ArrayList<CampaignModel>>>("UpdateCampaignsUseCase") with provider {
            UpdateCampaignsUseCaseProvider(this@MainFragment)(this)
        }
        bind<UseCase<Void, ArrayList<CampaignViewModel>>>("GetCampaignsUseCase") with provider {
            GetCampaignUseCaseProvider(this)
        }
        bind<NetworkUseCase<Void, UserInfoModel>>("GetUserInfoUseCase") with provider {
            GetUserInfoUseCaseProvider(this)
        }
        bind<UseCase<Void, String>>("GetBarCodeUseCase") with provider {
            GetBarCodeUseCaseFactory(this@MainFragment)(this)
        }
        bind<NetworkUseCase<Void, ArrayList<DonationHistoryResponseModel>>>("UpdateDonationHistoryUseCase") with provider {
            UpdateDonationHistoryUseCaseFactory(this)
        }
        bind<NetworkUseCase<Void, ArrayList<Int>>>("UpdateNotificationSettingsUseCase") with provider {
            UpdateNotificationSettingsUseCaseFactory(this@MainFragment)(this)
        }
        bind<NetworkUseCase<Void, List<MilestoneResponseModel>>>("UpdateMilestonesUseCase") with provider {
            UpdateMilestonesProvider(this)
        }
        bind<NetworkUseCase<Void, ArrayList<NotificationHistoryModel>>>("UpdateNotificationHistoryUseCase") with provider {
            UpdateNotificationHistoryProvider(this)
        }
    }

    /**
     * Resolved from kodein on first use rather than when the fragment is constructed.
     */
    override val presenter: CampaignsPresenter by lazy { kodein.instance<CampaignsPresenter>() }
    /**
     * Set only when the attaching activity implements MainCallback, and cleared on detach. Every
     * use goes through ?. so those calls silently do nothing while it is null.
     */
    private var mainCallback: MainCallback? = null

    /**
     * Created in onCreate, before onViewCreated attaches it to the pager and before the presenter
     * can call showCampaigns.
     */
    lateinit var adapter: CampaignsAdapter
    /**
     * Handler() binds to the Looper of the thread that creates the fragment and drives the
     * carousel. All its pending posts are dropped on every touch and in onDestroyView.
     */
    private val handler = Handler()

    /**
     * Records what tapping the donation card does: 1 opens booking, 0 opens the about-donating
     * page, and -1 (the initial value) does nothing. Only setUpFourthTile sets it.
     */
    private var donationFlag = -1

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        if (activity is MainCallback) {
            mainCallback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        mainCallback = null
    }

    /**
     * Runs after onViewCreated, so presenter callbacks that use view!! find the inflated layout.
     * checkUserInfo reads the user cached by the activity, which needs onAttach to have set
     * mainCallback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The presenter gets its view before any of the requests below are made.
        presenter.initialize(this)
        presenter.getCampaigns()
        presenter.checkUserInfo(mainCallback?.user)
        presenter.checkUserNotificationSettings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = CampaignsAdapter(activity, this@MainFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MeasuredViewPager>(R.id.view_pager).adapter = adapter

        view.findViewById<CirclePageIndicator>(R.id.pager_indicator).setViewPager(view.findViewById<MeasuredViewPager>(R.id.view_pager))

        view.findViewById<MeasuredViewPager>(R.id.view_pager).setPageMargin(resources.getDimensionPixelSize(R.dimen.default_space_half))

        // Every tile and card routes to onClick, which dispatches on the view id.
        view.findViewById<CardView>(R.id.app_help_card_view).setOnClickListener(this)
        view.findViewById<CardView>(R.id.about_donating_card_view).setOnClickListener(this)
        view.findViewById<CardView>(R.id.service_card_view).setOnClickListener(this)
        view.findViewById<PercentFrameLayout>(R.id.view_donor_id_layout).setOnClickListener(this)
        view.findViewById<CardView>(R.id.donation_card_view).setOnClickListener(this)

        view.findViewById<CardView>(R.id.contact_card_view).setOnClickListener(this)
        view.findViewById<CardView>(R.id.donation_count_card_view).setOnClickListener(this)
        view.findViewById<CardView>(R.id.blood_type_card_view).setOnClickListener(this)

    }

    /**
     * An empty list leaves the pager, its listeners and the auto scroll untouched.
     */
    override fun showCampaigns(models: List<CampaignViewModel>) {
        if (models.isNotEmpty()) {
            adapter.setItems(models)
            // Keeps up to four neighbouring pages alive, fewer for a small adapter; a count of 3
            // gives a limit of 2.
            view!!.findViewById<MeasuredViewPager>(R.id.view_pager).offscreenPageLimit = Math.min(4, adapter.count - 1)
            // With 3 campaigns the pager starts at item 150. Because size * 100 / 2 equals size *
            // 50, the start is a multiple of the list size and so maps to the first campaign.
            view!!.findViewById<MeasuredViewPager>(R.id.view_pager).setCurrentItem(models.size * 100 / 2, false) //Set to the middle of the list
            // Once a swipe or an automatic step settles, the pager is re-centred so the current
            // item stays near the middle.
            view!!.findViewById<MeasuredViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        onPageScrolledForCampaign(models)
                    }
                }
            })
            view!!.findViewById<MeasuredViewPager>(R.id.view_pager).setOnTouchListener(this) //Cancel auto scroll while user swiping
            // Starts the three-second loop of automatic steps.
            doLoopScrolling()
        }
    }

    /**
     * Jumps back to the middle without animation while keeping the same campaign on screen. With 3
     * campaigns and current item 400, realPosition is 400 % 3 = 1 and the pager moves to 150 + 1 =
     * 151, which shows the same campaign because 150 is a multiple of 3.
     */
    private fun onPageScrolledForCampaign(models: List<CampaignViewModel>) {
        val midPosition = models.size * 100 / 2
        val realPosition = view!!.findViewById<MeasuredViewPager>(R.id.view_pager).currentItem % models.size
        view!!.findViewById<MeasuredViewPager>(R.id.view_pager).setCurrentItem(midPosition + realPosition, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending carousel step; without this it would run after the view is gone, and
        // its view!! would throw.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onLoginSuccess() {
        mainCallback?.bindUserInfo()
    }
    override fun requestServerErrorBanner() {
        mainCallback?.onShowServerErrorBannerRequested()
    }
    override fun showLoading() {
        mainCallback?.showLoadingIndicator()
    }
    override fun hideLoading() {
        mainCallback?.hideLoadingIndicator()
    }
    /**
     * Every touch event, including each move during a swipe, clears the pending step and schedules
     * a new one three seconds out, so auto scroll resumes only after touching stops. Returning
     * false leaves the event to the pager, so swiping still works.
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        handler.removeCallbacksAndMessages(null) //Cancel auto scroll
        doLoopScrolling() //restart auto scroll

        return false
    }

    /**
     * Dispatches on the clicked view's id. A null view or an unknown id matches no branch and does
     * nothing.
     */
    override fun onClick(view: View?) {
        val viewId = view?.id
        if (viewId == R.id.app_help_card_view) {
            openAppHelpLink()
        } else if (viewId == R.id.about_donating_card_view) {
            aboutDonatingClicked()
        } else if (viewId == R.id.service_card_view) {
            aboutServiceClicked()
        } else if (viewId == R.id.view_donor_id_layout) {
            mainCallback?.goToDonorCard()
        } else if (viewId == R.id.donation_card_view) {
            onDonationCardClicked()
        } else if (viewId == R.id.contact_card_view) {
            mainCallback?.goToHelp()
        } else if (viewId == R.id.donation_count_card_view) {
            mainCallback?.goToDonationHistory()
        } else if (viewId == R.id.blood_type_card_view) {
            firstTileClicked()
        }
    }

    private fun openAppHelpLink() {
        openUrl(getString(R.string.url_app_help))
    }

    /**
     * Every path, including a null user, logs one Blood_type_tile event: the first two branches
     * reach the log at the end, and the others log and return. With no user nothing else happens.
     * Zero donations opens the eligibility quiz. Otherwise the user's blood type link opens when
     * both the type and the link are set, or an error alert is shown.
     */
    private fun firstTileClicked() {
        val currentUser = mainCallback?.user
        val numberOfDonations = currentUser?.donationCount ?: 0

        if (currentUser == null) {
            //Skip
        } else if (numberOfDonations == 0) {
            openUrl(getString(R.string.eligible_quiz_url))
        } else if (currentUser.bloodType != null && currentUser.bloodTypeLink != null) {
            openUrl(currentUser.bloodTypeLink)
            firebaseAnalytics.logEvent("Blood_type_tile", getBundleForEvent("Open_URL"))
            return
        } else {
            mainCallback?.showAlertMessage(getString(R.string.error_title), getString(R.string.blood_type_unavailable))
            firebaseAnalytics.logEvent("Blood_type_tile", getBundleForEvent("Open_URL"))
            return
        }

        firebaseAnalytics.logEvent("Blood_type_tile", getBundleForEvent("Open_URL"))
    }

    private fun aboutServiceClicked() {
        openUrl(getString(R.string.url_about_service))
        firebaseAnalytics.logEvent("About_NZBS", getBundleForEvent("Open_url"))
    }

    private fun aboutDonatingClicked() {
        openUrl(getString(R.string.url_about_donating))
        firebaseAnalytics.logEvent("About_donating", getBundleForEvent("Open_url"))
    }

    /**
     * With a null model the user cached by the activity is bound instead. A non-null model is
     * bound here, and then the activity is asked to rebind as well.
     */
    override fun setUserDetails(model: UserInfoModel?, tile: MilestoneTile?) {

        if (model == null) {
            bindUserInfo(mainCallback?.user, tile)
        } else {
            bindUserInfo(model, tile)
            mainCallback?.bindUserInfo()
        }
    }

    fun login(activity: AppCompatActivity) {
        presenter.login(activity)
    }

    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    /**
     * With neither a user nor a tile, the presenter state and the tile texts are cleared first. A
     * null user then gets the whole-blood backgrounds and a hidden donor section. A non-null user
     * goes on to setUpTiles, even when tile is null.
     */
    fun bindUserInfo(currentUser: UserInfoModel?, tile: MilestoneTile?) {
        if (currentUser == null && tile == null) {
            presenter.resetProperties()
            view!!.findViewById<TextView>(R.id.donations_label_text_view).text = ""
            view!!.findViewById<TextView>(R.id.total_donations_text_view).text = ""
            view!!.findViewById<TextView>(R.id.blood_type_text_view).text = ""
            view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).visibility = View.INVISIBLE
        }

        updateUIAccordingToDonorType(currentUser)

        if (currentUser != null) {
            view!!.findViewById<LinearLayout>(R.id.donor_info_layout).visibility = View.VISIBLE
            setUpTiles(currentUser, tile)
        } else {
            view!!.findViewById<LinearLayout>(R.id.donor_info_layout).visibility = View.GONE
        }
    }

    /**
     * Plasma and platelet donors share one plasma drawable across all six backgrounds. Any other
     * value, including a null user, gets the whole-blood drawables, one fetched per view. The
     * comparison is exact, so "plasma" in lower case takes the whole-blood path.
     */
    private fun updateUIAccordingToDonorType(currentUser: UserInfoModel?) {
        if (currentUser?.donorDonationTypeID == "PLASMA" || currentUser?.donorDonationTypeID == "PLATELETS") {
            val drawable = ContextCompat.getDrawable(activity, R.drawable.grid_plasma_bg_home)
            view!!.findViewById<ConstraintLayout>(R.id.tile_01_content).background = drawable
            view!!.findViewById<FrameLayout>(R.id.tile_01_are_you_eligible).background = drawable
            view!!.findViewById<FrameLayout>(R.id.tile_02_content).background = drawable
            view!!.findViewById<ConstraintLayout>(R.id.tile_03_content).background = drawable
            view!!.findViewById<LinearLayout>(R.id.tile_04_content).background = drawable
            view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).background = drawable
            view!!.findViewById<ImageView>(R.id.donor_card_image).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_home_donation_plasma))
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.tile_01_content).background = ContextCompat.getDrawable(activity, R.drawable.grid_item1_bg_home)
            view!!.findViewById<FrameLayout>(R.id.tile_01_are_you_eligible).background = ContextCompat.getDrawable(activity, R.drawable.grid_item1_bg_home)
            view!!.findViewById<FrameLayout>(R.id.tile_02_content).background = ContextCompat.getDrawable(activity, R.drawable.grid_item2_bg_home)
            view!!.findViewById<ConstraintLayout>(R.id.tile_03_content).background = ContextCompat.getDrawable(activity, R.drawable.grid_item3_bg_home)
            view!!.findViewById<LinearLayout>(R.id.tile_04_content).background = ContextCompat.getDrawable(activity, R.drawable.grid_item4_bg_home)
            view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).background = ContextCompat.getDrawable(activity, R.drawable.grid_item4_bg_home)
            view!!.findViewById<ImageView>(R.id.donor_card_image).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_home_donation))
        }
    }

    /**
     * Picks one of three layouts. A usable blood type or a negative donation count fills the first
     * tile and the total. Zero donations without a blood type shows the eligibility prompt and the
     * welcome tile, and hides card 03 and the donation card. A positive count without a blood type
     * shows the total with an empty blood type.
     */
    @Suppress("NewApi")
    private fun setUpTiles(currentUser: UserInfoModel?, tile: MilestoneTile?) {
        if (currentUser == null) {
            return
        }

        view!!.findViewById<LinearLayout>(R.id.donor_info_layout).visibility = View.VISIBLE

        val bloodType = currentUser.bloodType
        // Null, empty and the exact string "Unknown" count as no blood type. "UNKNOWN" in capitals
        // still counts, and that case is handled with the unknown image below.
        val hasBloodType = bloodType != null && !bloodType.isEmpty() && bloodType != "Unknown"

        if (hasBloodType || currentUser.donationCount < 0) {
            //First tile
            view!!.findViewById<FrameLayout>(R.id.tile_01_are_you_eligible).visibility = View.INVISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.tile_01_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.blood_type_text_view).text = bloodType
            // Case-sensitive match. It shows the unknown-type image and a single space in place of
            // the type text.
            if ("UNKNOWN".equals(bloodType, ignoreCase = false)) {
                view!!.findViewById<ImageView>(R.id.tile_01_image_view).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_home_bloodtype_uknown))
                view!!.findViewById<TextView>(R.id.blood_type_text_view).text = " "
            } else {
                view!!.findViewById<ImageView>(R.id.tile_01_image_view).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.img_home_bloodtype))
            }

            //Second tile
            view!!.findViewById<TextView>(R.id.donations_label_text_view).text = resources.getString(R.string.lbl_total_donations)
            view!!.findViewById<TextView>(R.id.total_donations_text_view).text = currentUser.donationCount.toString()

            // With a null tile, the milestone image keeps whatever visibility and drawable it had
            // before.
            if (tile != null) {
                view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).setImageDrawable(ContextCompat.getDrawable(activity, tile.drawableResId))
            }

            view!!.findViewById<CardView>(R.id.card_view_03).visibility = View.VISIBLE
            view!!.findViewById<CardView>(R.id.donation_card_view).visibility = View.VISIBLE

            //Fourth tile
            setUpFourthTile(currentUser)

        } else if (currentUser.donationCount == 0) {
            // setUpFourthTile is not called in this branch, so donationFlag keeps its previous
            // value while the donation card is hidden.
            showNotEligible(1)

            //Welcome tile
            view!!.findViewById<TextView>(R.id.donations_label_text_view).text = resources.getString(R.string.lbl_welcome)
            view!!.findViewById<TextView>(R.id.total_donations_text_view).text = ""
            view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).setImageDrawable(ContextCompat.getDrawable(activity, MilestoneTile.WELCOME.drawableResId))
            view!!.findViewById<CardView>(R.id.card_view_03).visibility = View.GONE
            view!!.findViewById<CardView>(R.id.donation_card_view).visibility = View.GONE
        } else {
            //Donor without a known blood type
            view!!.findViewById<FrameLayout>(R.id.tile_01_are_you_eligible).visibility = View.INVISIBLE
            view!!.findViewById<ConstraintLayout>(R.id.tile_01_content).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.blood_type_text_view).text = ""

            view!!.findViewById<TextView>(R.id.donations_label_text_view).text = resources.getString(R.string.lbl_total_donations)
            view!!.findViewById<TextView>(R.id.total_donations_text_view).text = currentUser.donationCount.toString()

            if (tile != null) {
                view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.milestone_colour_image_view).setImageDrawable(ContextCompat.getDrawable(activity, tile.drawableResId))
            }

            view!!.findViewById<CardView>(R.id.card_view_03).visibility = View.VISIBLE
            view!!.findViewById<CardView>(R.id.donation_card_view).visibility = View.VISIBLE

            setUpFourthTile(currentUser)
        }
    }

    /**
     * Chooses the fourth tile's content and the donation card's action from the user's eligibility
     * dates and donation type.
     */
    private fun setUpFourthTile(currentUser: UserInfoModel) {
        // With neither the whole-blood eligibility date nor the next date without future
        // appointments, booking is offered, and the donation card then opens booking.
        if(currentUser.wbEligibilityDate==null && currentUser.nextEligibleDateIfNoFutureAppts==null) {
            showBookAppointment()
            donationFlag = 1
            return
        }

        // Today is cut to midnight so that the day differences count calendar days rather than the
        // hours left today.
        val currentDate = Calendar.getInstance()
        currentDate.set(Calendar.HOUR_OF_DAY, 0)
        currentDate.set(Calendar.MINUTE, 0)
        currentDate.set(Calendar.SECOND, 0)
        currentDate.set(Calendar.MILLISECOND, 0)

        val daysUntilCanDonateBlood = getDifferenceInDays(currentDate.time, currentUser.wbEligibilityDate)
        val daysUntilCanDonatePlasma = getDifferenceInDays(currentDate.time, currentUser.plasmaEligibilityDate)

        // Exact, case-sensitive matches. A null type makes both false.
        val isUserPlasmaDonor = currentUser.donorDonationTypeID?.equals("PLASMA", ignoreCase = false) ?: false
        val isUserPlateletDonor = currentUser.donorDonationTypeID?.equals("PLATELETS", ignoreCase = false) ?: false
        val isUserDonorOfPlasmaOrPlatelet = isUserPlasmaDonor || isUserPlateletDonor

        // Only the plasma date decides for plasma donors. All other donors, platelets included,
        // need both the blood and the plasma counts to be 0. A whole-blood donor with 0 blood days
        // and 10 plasma days skips both branches and falls into the next one, which shows both
        // counts.
        if (isUserPlasmaDonor && daysUntilCanDonatePlasma == 0) {
            showCanDonateNow(isUserPlateletDonor, isUserDonorOfPlasmaOrPlatelet)
            donationFlag = -1
        } else if (!isUserPlasmaDonor && daysUntilCanDonateBlood == 0 && daysUntilCanDonatePlasma == 0) {
            showCanDonateNow(isUserPlateletDonor, isUserDonorOfPlasmaOrPlatelet)
            donationFlag = -1
        } else if (isUserPlasmaDonor && daysUntilCanDonatePlasma in 0..364 || !isUserPlasmaDonor && (daysUntilCanDonateBlood in 0..364 || daysUntilCanDonatePlasma in 0..364)) {
            showDaysUntilCanDonate(daysUntilCanDonateBlood, daysUntilCanDonatePlasma, isUserPlasmaDonor)
            donationFlag = -1
        } else {
            showNotEligible(4)
            donationFlag = 0
        }
    }

    /**
     * Shows each count that lies in 0..364 and hides the other; plasma donors never see the blood
     * count. For a plasma donor with 20 plasma days, only the plasma count appears.
     */
    private fun showDaysUntilCanDonate(daysUntilCanDonateBlood: Int, daysUntilCanDonatePlasma: Int, isUserPlasmaDonor: Boolean) {
        if (isUserPlasmaDonor || daysUntilCanDonateBlood !in 0..364) {
            view!!.findViewById<FrameLayout>(R.id.days_until_blood_view).visibility = View.GONE
        } else {
            view!!.findViewById<FrameLayout>(R.id.days_until_blood_view).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.days_until_blood_count).text = daysUntilCanDonateBlood.toString()
        }

        if (daysUntilCanDonatePlasma in 0..364) {
            view!!.findViewById<FrameLayout>(R.id.days_until_plasma_view).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.days_until_plasma_count).text = daysUntilCanDonatePlasma.toString()
        } else {
            view!!.findViewById<FrameLayout>(R.id.days_until_plasma_view).visibility = View.GONE
        }

        view!!.findViewById<LinearLayout>(R.id.tile_04_content).visibility = View.VISIBLE
        view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).visibility = View.INVISIBLE
    }

    /**
     * Uppercases the booking label and sets its size to 29 (sp for setTextSize(float)). It then
     * colours its last 11 characters, shrinks them to 0.62 and makes them bold. The offsets use
     * the length of the string before uppercasing, so the label must be at least 11 characters
     * long or setSpan throws.
     */
    private fun showBookAppointment() {
        view!!.findViewById<LinearLayout>(R.id.tile_04_content).visibility = View.INVISIBLE
        view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).visibility = View.VISIBLE
        val donationInfoString = activity.getString(R.string.lbl_book_appointment)
        view!!.findViewById<TextView>(R.id.donation_info_text_view).textSize = 29f
        val donationInfoSpannableString = SpannableString(donationInfoString.toUpperCase())
        donationInfoSpannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.mainColor1)), donationInfoString.length - 11, donationInfoString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        donationInfoSpannableString.setSpan(RelativeSizeSpan(0.62f), donationInfoString.length - 11, donationInfoString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        donationInfoSpannableString.setSpan(StyleSpan(Typeface.BOLD), donationInfoString.length - 11, donationInfoString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.donation_info_text_view).setText(donationInfoSpannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Only 1 and 4 do anything. Index 1 swaps the first tile's content for its eligibility prompt,
     * and index 4 does the same for the fourth tile's label.
     */
    private fun showNotEligible(tileIndex: Int) {
        if (tileIndex == 1) {
            view!!.findViewById<ConstraintLayout>(R.id.tile_01_content).visibility = View.INVISIBLE
            view!!.findViewById<FrameLayout>(R.id.tile_01_are_you_eligible).visibility = View.VISIBLE

            val spannableString = getAreYouEligibleSpannableString()
            view!!.findViewById<TextView>(R.id.tile_01_are_you_eligible_text).setText(spannableString, TextView.BufferType.SPANNABLE)

        } else if (tileIndex == 4) {
            view!!.findViewById<LinearLayout>(R.id.tile_04_content).visibility = View.INVISIBLE
            view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).visibility = View.VISIBLE

            val spannableString = getAreYouEligibleSpannableString()
            view!!.findViewById<TextView>(R.id.donation_info_text_view).setText(spannableString, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * Styles the last 9 characters of the short are-you-eligible label, which therefore needs at
     * least that many characters. It also resizes the fourth tile's text view to 29, even when the
     * result is shown in the first tile.
     */
    private fun getAreYouEligibleSpannableString(): SpannableString {
        val areYouEligibleString = activity.getString(R.string.lbl_are_you_eligible_short)
        view!!.findViewById<TextView>(R.id.donation_info_text_view).textSize = 29f
        val areYouEligibleSpannableString = SpannableString(areYouEligibleString.toUpperCase())
        areYouEligibleSpannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color.mainColor1)), areYouEligibleString.length - 9, areYouEligibleString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        areYouEligibleSpannableString.setSpan(RelativeSizeSpan(0.89f), areYouEligibleString.length - 9, areYouEligibleString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        areYouEligibleSpannableString.setSpan(StyleSpan(Typeface.BOLD), areYouEligibleString.length - 9, areYouEligibleString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return areYouEligibleSpannableString
    }

    /**
     * isPlatelets picks the tap target: donation locations for platelet donors, and booking with
     * true for everyone else. The last 3 characters of the label are enlarged 1.61 times and made
     * bold. They are coloured with the plasma colour when usesPlasmaColor is set, otherwise with
     * the main colour.
     */
    private fun showCanDonateNow(isPlatelets:Boolean, usesPlasmaColor:Boolean) {
        view!!.findViewById<LinearLayout>(R.id.tile_04_content).visibility = View.INVISIBLE
        view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).visibility = View.VISIBLE
        view!!.findViewById<FrameLayout>(R.id.lbl_donation_inf_layout).setOnClickListener {
            if(isPlatelets) mainCallback?.navigateToMyDonationLocations()
            else mainCallback?.goToBooking(true)
        }
        val canDonateNowString = activity.getString(R.string.lbl_donate_now)
        view!!.findViewById<TextView>(R.id.donation_info_text_view).textSize = 29f
        val canDonateNowSpannableString = SpannableString(canDonateNowString.toUpperCase())

        val color = if (usesPlasmaColor) ContextCompat.getColor(activity, R.color.blood_donation_type_plasma_color)
        else ContextCompat.getColor(activity, R.color.mainColor1)

        canDonateNowSpannableString.setSpan(ForegroundColorSpan(color), canDonateNowString.length - 3, canDonateNowString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        canDonateNowSpannableString.setSpan(RelativeSizeSpan(1.61f), canDonateNowString.length - 3, canDonateNowString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        canDonateNowSpannableString.setSpan(StyleSpan(Typeface.BOLD), canDonateNowString.length - 3, canDonateNowString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.donation_info_text_view).setText(canDonateNowSpannableString, TextView.BufferType.SPANNABLE)
    }

    /**
     * Acts on donationFlag from the last setUpFourthTile: 0 opens the about-donating page, 1 opens
     * booking with false, and -1 does nothing.
     */
    private fun onDonationCardClicked() {
        if (donationFlag == 0)
            openUrl(activity.getString(R.string.url_about_donating))

        if (donationFlag > 0)
            mainCallback?.goToBooking(false)
    }

    /**
     * Campaign URLs containing "app_screen=" are in-app links, routed by the first screen key
     * found in the lower-cased URL. Other URLs open in the browser and are logged with the
     * campaign title. The "app_screen=" test itself is case-sensitive.
     */
    override fun OnCampaignPageClicked(item: CampaignViewModel) {
        val url = item.campaignUrl
        if (url != null && url.contains("app_screen=")) {
            val urlToLower = url.toLowerCase()
            val linksToNotesOrSelfie: List<String> = listOf("my_donation_locations", "team_red", "selfie", "notes")

            //Show alert message if the user is not logged in for a screen that needs a logged in user
            val validLinks = linksToNotesOrSelfie.filter { urlToLower.contains(it) }
            // Locations, team red, selfie and notes need a signed-in user; booking does not.
            if (!validLinks.isEmpty() && mainCallback?.user==null) {
                mainCallback?.showAlertMessage(resources.getString(R.string.error_title), resources.getString(R.string.msg_login_to_access_feature))
                return
            }

            // Order settles overlaps: a URL naming both selfie and notes goes to the selfie
            // screen. An app link with no known key does nothing and logs nothing.
            if (urlToLower.contains("my_donation_locations"))
                mainCallback?.navigateToMyDonationLocations()
            else if (urlToLower.contains("team_red"))
                mainCallback?.navigateToTeamRed()
            else if (urlToLower.contains("selfie"))
                mainCallback?.navigateToTakeASelfie()
            else if (urlToLower.contains("notes"))
                mainCallback?.navigateToMyNotes()
            else if (urlToLower.contains("book_appointment"))
                mainCallback?.goToBooking(false)
        } else {
            //open url in browser and log the event to firebase
            openUrl(url)
            firebaseAnalytics.logEvent("Campaign", getBundleForEvent("Open_url", item.campaignTitle))
        }
    }

    /**
     * Null or empty URLs are ignored. Anything else is handed to whichever app handles ACTION_VIEW
     * for the parsed Uri.
     */
    private fun openUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    companion object {
        /**
         * Delay, in milliseconds, between automatic carousel steps.
         */
        private val CAROUSEL_PERIOD = 3000L
    }

    /**
     * Posts one animated step to the next page after CAROUSEL_PERIOD, and reschedules itself from
     * inside that step. One chain therefore runs until the handler's callbacks are removed.
     * Calling this while a chain is pending starts a second chain, which is why onTouch clears the
     * handler first.
     */
    private fun doLoopScrolling() {
        handler.postDelayed({
            view!!.findViewById<MeasuredViewPager>(R.id.view_pager).setCurrentItem(view!!.findViewById<MeasuredViewPager>(R.id.view_pager).currentItem + 1, true)
            doLoopScrolling()

        }, CAROUSEL_PERIOD)
    }

}
