/*
 * Drives the home screen. It reads the signed-in user from shared preferences, colours the
 * toolbar, status bar and buttons by donor type, fills the welcome and appointment text, and
 * routes button and fragment callbacks to the navigator. bindUserInfo is the central refresh path:
 * onCreate, session expiry and logout all call it, and it picks the signed-in or signed-out
 * layout. As the collapsing app bar scrolls, animateAppBar fades the toolbar colour, the bar book
 * button and the menu toggle, and swaps between the expanded and collapsed logos. The hosted
 * MainFragment is looked up by id whenever connectivity, refresh, login or session changes need to
 * reach it.
 */
package nz.co.lanvivio.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_main.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.CampaignsPresenter
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.services.RegistrationIntentService
import nz.co.lanvivio.infrastructure.utils.AppFirebaseRemoteConfig
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.parseStringDate
import nz.co.lanvivio.ui.callbacks.MainCallback
import nz.co.lanvivio.ui.dialogs.UniqueCodeDialogFragment
import nz.co.lanvivio.ui.fragments.MainFragment
import okhttp3.ResponseBody

class MainActivity : BaseMenuActivity(), MainCallback {

    /**
     * Mutated and wrapped so the alpha changes made in animateAppBar apply to this instance rather
     * than to drawable state shared with other users of the same resource. The !! throws if the
     * resource cannot be loaded.
     */
    private val logo1Drawable: Drawable by lazy {
        val r = ContextCompat.getDrawable(this, R.drawable.logo_home_expanded)!!
        DrawableCompat.wrap(r.mutate())
    }

    private val logo2Drawable: Drawable by lazy {
        val r = ContextCompat.getDrawable(this, R.drawable.logo_home_collapsed)!!
        DrawableCompat.wrap(r.mutate())
    }

    /**
     * Kept as single lazy instances because the same object is assigned as the toolbar background,
     * so changing its alpha in animateAppBar fades the toolbar directly.
     */
    private val primaryColor: Drawable by lazy {
        ColorDrawable(ContextCompat.getColor(this, R.color.appBarColor))
    }

    private val plasmaColor: Drawable by lazy {
        ColorDrawable(ContextCompat.getColor(this, R.color.appBarColorPlasma))
    }

    /**
     * Theme wrappers used only to load the notification-dot menu icon in its normal or inverted
     * style, depending on how far the app bar has collapsed.
     */
    private val wrapperNormal: ContextThemeWrapper by lazy {
        ContextThemeWrapper(this, R.style.NormalHamburger)
    }

    private val wrapperInversed: ContextThemeWrapper by lazy {
        ContextThemeWrapper(this, R.style.InvertedHamburger)
    }


    override val screenName: String = "Home"

    /**
     * Bound with provider, so each request for a CampaignsPresenter builds a new one from the
     * injected dependencies.
     */
    override val activityModule: Kodein.Module = Kodein.Module {

        bind<CampaignsPresenter>() with provider {
            CampaignsPresenter(instance(), instance<MsalProviderMultiple>(), instance<ClientSession>())
        }
    }

    override var requiresInternetConnection: Boolean = true

    /**
     * Each of these callbacks finds MainFragment by id through the platform fragment manager. If
     * it is absent nothing happens, and a different fragment type under that id would fail the
     * cast.
     */
    override val internetCheckSuccessCallback: () -> Unit = {
        val mainFragment = fragmentManager?.findFragmentById(R.id.main_fragment) as MainFragment?
        mainFragment?.onInternetConnectionRestored()
    }

    override val serverErrorRefreshRequestCallback: () -> Unit = {
        val mainFragment = fragmentManager?.findFragmentById(R.id.main_fragment) as MainFragment?
        mainFragment?.onDataRefreshRequested()
    }

    override val layoutRes: Int
        get() = R.layout.activity_main

    override val menuId: Int
        get() = R.id.action_nav_home

    override val user: UserInfoModel?
        get() = userInfo

    /**
     * Binds the stored user on every creation, which also enqueues the registration service and
     * refreshes the navigation menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindUserInfo()
    }

    /**
     * Override onResume to check for Forced update.
     *
     */
    override fun onResume() {
        super.onResume()
        verifyForcedUpdate()
    }

    /**
     * Verify if app is due to Forced update.
     *
     */
    private fun verifyForcedUpdate() {
        AppFirebaseRemoteConfig.verifyForcedUpdate(this)
    }

    /**
     * Uses the same PLASMA/PLATELETS rule as updateUIAccordingToDonorType to pick the toolbar
     * colour. Only the login and main book buttons get listeners here; the bar book button
     * listener is set and removed by animateAppBar.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        val donorType = userInfo?.donorDonationTypeID
        toolbar.background = if (donorType == "PLASMA" || donorType == "PLATELETS") plasmaColor else primaryColor
        toolbar.title = ""

        login_button.setOnClickListener(this)
        book_button.setOnClickListener(this)
    }



    /**
     * Forwards the error body only while the unique-code dialog is attached under its tag;
     * otherwise the bad request goes no further here.
     */
    override fun handleBadRequest(code: Int, errorBody: ResponseBody) {
        val uniqueCodeFragment = supportFragmentManager.findFragmentByTag("unique-code-tag")

        if (uniqueCodeFragment != null && uniqueCodeFragment is UniqueCodeDialogFragment) {
            uniqueCodeFragment.processModelError(errorBody)
        }
    }

    /**
     * Maps the app bar offset to a collapse fraction: offset 0 gives 0 (expanded) and minus
     * totalScrollRange gives 1 (collapsed). For example, offset -75 with a range of 300 gives 0.25
     * and alpha 63. That alpha is applied to both toolbar colours, since either may be the current
     * background, and to the bar book button as about 0.25.
     */
    private fun animateAppBar(offset: Int) {
        val percentage = abs(offset.toFloat()) / app_bar_layout.totalScrollRange
        val alpha = (percentage * 255f).toInt()
        primaryColor.alpha = alpha
        plasmaColor.alpha = alpha
        bar_book_button.alpha = alpha / 255f

        // With no unread notifications the toggle icon is tinted by compositing translucent white
        // over black. Alpha 0 yields black and alpha 255 yields white, so the icon shifts from
        // dark to light as the bar collapses.
        if (clientSession.unreadNotifications == 0) {
            val fg = ColorUtils.setAlphaComponent(Color.WHITE, alpha)
            val bg = ColorUtils.setAlphaComponent(Color.BLACK, 255 - alpha)
            DrawableCompat.setTint(toggleDrawable, ColorUtils.compositeColors(fg, bg))
            toggleDrawable.invalidateSelf()
        }


        // Splits the scroll at halfway: twoThirdsPercentage falls from 1 to 0 over the first half,
        // and oneThirdPercentage rises from 0 to 1 over the second. At exactly 0.5 both are 0.
        val hideThreshold = 0.5f
        val twoThirdsPercentage = (1 -  min(hideThreshold, percentage)/hideThreshold)
        val oneThirdPercentage = (max(hideThreshold, percentage)/hideThreshold - 1)

        // Change the logo
        logo1Drawable.alpha = ( (twoThirdsPercentage * 0.9f + 0.1f) * 255f).toInt()
        // Logo alpha is scaled into 0.1 to 1 of 255, so neither logo is ever fully transparent. At
        // percentage 0.25, logo1 gets (0.5*0.9+0.1)*255 = 140; at 1.0, logo2 gets 255.
        logo1Drawable.invalidateSelf()

        logo2Drawable.alpha = ((oneThirdPercentage * 0.9f + 0.1f )* 255f).toInt()
        logo2Drawable.invalidateSelf()

        // Past halfway the collapsed logo shows and the bar book button becomes clickable. At or
        // below halfway the expanded logo shows and the listener is removed, so onClick only sees
        // bar_book_button taps when the bar is more than half collapsed.
        if (oneThirdPercentage > 0) {
            logoView.setImageDrawable(logo2Drawable)
            bar_book_button.setOnClickListener(this)

            if (clientSession.unreadNotifications > 0) {
                // With unread notifications the dot icon is reloaded on each offset change. It
                // uses the normal theme when collapsed and the inverted theme when expanded, and
                // gets the same faded alpha as the visible logo.
                toggleDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_dot, wrapperNormal.theme)!!
                toggleDrawable.alpha = ((oneThirdPercentage * 0.9f + 0.1f )* 255f).toInt()
            }
        } else {
            logoView.setImageDrawable(logo1Drawable)
            bar_book_button.setOnClickListener(null)

            if (clientSession.unreadNotifications > 0) {
                toggleDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_dot, wrapperInversed.theme)!!
                toggleDrawable.alpha = ((twoThirdsPercentage * 0.9f + 0.1f) * 255f).toInt()
            }
        }

        // Only the reloaded dot icon is pushed back as the home indicator; the tinted plain toggle
        // is updated in place by invalidateSelf.
        if (clientSession.unreadNotifications > 0) {
            toggleDrawable.invalidateSelf()
            supportActionBar?.setHomeAsUpIndicator(toggleDrawable)
        }
    }

    override fun goToBooking(confirm: Boolean) {
        goToBookAppointment(confirm)
    }

    override fun goToHelp() {
        navigator.navigateToSettings(this)
    }

    override fun goToDonationHistory() {
        navigator.navigateToDonationHistory(this)
    }

    /**
     * Opens booking only when that request returns RESULT_OK with SHOW_BOOK_APPOINTMENT_KEY true;
     * a missing intent or extra counts as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 98712301 && resultCode == Activity.RESULT_OK) {
            if( data?.getBooleanExtra("SHOW_BOOK_APPOINTMENT_KEY", false) == true) {
                goToBookAppointment()
            }
        }
    }

    /**
     * Clears the fragment's user first, then rebinds the activity from shared preferences, which
     * picks the signed-out layout when getUserInfo returns null.
     */
    override fun onSessionExpired() {
        val mainFragment = fragmentManager?.findFragmentById(R.id.main_fragment) as MainFragment?
        mainFragment?.bindUserInfo(null, null)
        bindUserInfo()
    }

    /**
     * Runs the base logout first, then rebinds and hands the freshly read userInfo to the
     * fragment, so the fragment sees whatever the preferences hold after logout.
     */
    override fun doPostLogoutAction() {
        super.doPostLogoutAction()
        bindUserInfo()

        val mainFragment = fragmentManager?.findFragmentById(R.id.main_fragment) as MainFragment?
        mainFragment?.bindUserInfo(userInfo, null)
    }

    /**
     * From here on animateAppBar runs on every offset change, so the bar visuals track scrolling
     * only once initDrawer has been called.
     */
    override fun initDrawer() {
        super.initDrawer()

        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            animateAppBar(verticalOffset)
        })
    }

    /**
     * The base class handles the click first; ids not listed here are ignored by this method.
     */
    override fun onClick(view: View?) {
        super.onClick(view)

        when (view?.id) {
            R.id.login_button -> login()
            R.id.book_button -> goToBookViewAppointment()
            R.id.bar_book_button -> goToBookAppointment()
        }
    }


    private fun login() {

        val mainFragment = fragmentManager?.findFragmentById(R.id.main_fragment) as MainFragment?
        mainFragment?.login(this)

    }

    /**
     * Each call enqueues RegistrationIntentService, reloads userInfo from shared preferences,
     * recolours by donor type and refreshes the menu, all before choosing the signed-in or
     * signed-out layout.
     */
    override fun bindUserInfo()  {
        RegistrationIntentService.enqueueWork(this)

        userInfo = getUserInfo(sharedPref)

        updateUIAccordingToDonorType()
        refreshNavigationMenu()
        if (userInfo != null) {
            bindUserView()
        } else {
            bindNoUserView()
        }
    }

    private fun bindUserView() {

        login_button.visibility = View.GONE
        welcome_text_view.text = getString(R.string.hi_user, userInfo?.theUserFirstName)

        // Three cases apply in order. A non-empty next appointment date is reparsed from
        // yyyy-MM-dd'T'HH:mm:ss into h:mm a, dd MMMM yyyy and shown with the site and address.
        // Otherwise a non-empty last donation date shows a thanks message. Otherwise the generic
        // booking prompt appears.
        if (!TextUtils.isEmpty(userInfo?.nextAppointmentDate)) {
            val appointmentDate = userInfo?.nextAppointmentDate as String
            val apptDate = convertDateToString("h:mm a, dd MMMM yyyy",
                parseStringDate("yyyy-MM-dd'T'HH:mm:ss", appointmentDate))
            val msg = "$apptDate at  ${userInfo?.nextApptDonationSiteName}\n${userInfo?.nextAppointmentAddress}"
            description_text_view.text = getString(R.string.you_next_appt_is, msg)
            // Matches goToBookViewAppointment, which sends a user with a non-empty appointment
            // date to My Appointments instead of booking.
            book_button.setText(R.string.lbl_view_my_appointments)
        } else if (TextUtils.isEmpty(userInfo?.nextAppointmentDate)
            && !TextUtils.isEmpty(userInfo?.lastDonationDate)){
            description_text_view.text = getString(R.string.thanks_for_last_donation)
            book_button.setText(R.string.lbl_book_appointment)
        } else {
            description_text_view.text = getString(R.string.lbl_appointment)
            book_button.setText(R.string.lbl_book_appointment)
        }
    }

    /**
     * Resets every text the signed-in layout changes, so switching back after logout leaves no
     * user name or appointment shown.
     */
    private fun bindNoUserView() {
        login_button.visibility = View.VISIBLE
        description_text_view.text = getString(R.string.lbl_appointment)
        welcome_text_view.text = getString(R.string.lbl_welcome)
        book_button.setText(R.string.lbl_book_appointment)
    }

    /**
     * A null or empty donorId shows a toast instead of opening the card.
     */
    override fun goToDonorCard() {
        if (!TextUtils.isEmpty(userInfo?.donorId)) {
            navigator.navigateToDonorCard(this)
        } else {
            Toast.makeText(this, R.string.msg_no_donor_id, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A null or empty next appointment date leads to booking, through the same therapeutic and
     * platelet checks as the bar button.
     */
    private fun goToBookViewAppointment() {
        if (TextUtils.isEmpty(userInfo?.nextAppointmentDate)) {
            goToBookAppointment()
        } else {
            // View appointment page
            navigator.navigateToMyAppointments(this)
        }
    }

    private fun goToBookAppointment(confirm: Boolean = false) {
        // Reads user info fresh from shared preferences rather than the cached userInfo.
        // Therapeutic donors get an OK-only dialog and stop here.
        val userInfo = getUserInfo(sharedPref)?.takeIf { it.isTherapeuticDonor }
            //excludes non therapeutic donors
        if(userInfo != null) {
            MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
                .setMessage(getString(R.string.book_appointment_cannot_reschedule_therapeutic))
                .setPositiveButton(android.R.string.ok){ dialog, _ ->
                    dialog.dismiss()
                }.show()
            return
        }

        // Go to BOOK APPOINTMENT
        if(confirm) {
            // confirm skips the platelet check and opens booking directly.
            navigator.navigateToBookAppointment(this)
        } else {
            // PLATELETS donors go to the blood centres list. A null type goes to booking, since
            // String?.equals returns false for null.
            if (this.userInfo?.donorDonationTypeID.equals("PLATELETS")) {
                navigator.navigateToOurBloodCentres(this)
            } else {
                navigator.navigateToBookAppointment(this)
            }
        }

    }

    /**
     * PLASMA and PLATELETS share the plasma palette; any other or null type gets the main colours.
     * One colour drives the welcome text, the book button and the status bar, which is only set on
     * Lollipop and later, where Window.statusBarColor exists.
     */
    private fun updateUIAccordingToDonorType() {
        val donorType = userInfo?.donorDonationTypeID

        if (donorType == "PLASMA" || donorType == "PLATELETS") {
            val bookButtonTextColor = ContextCompat.getColor(this, R.color.blood_donation_type_plasma_color)
            welcome_text_view.setTextColor(bookButtonTextColor)
            toolbar.background = plasmaColor
            bar_book_button.background = ContextCompat.getDrawable(this, R.drawable.bar_book_drawable_plasma)
            book_button.setBackgroundColor(bookButtonTextColor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = bookButtonTextColor
            }

        } else {
            val bookButtonTextColor = ContextCompat.getColor(this, R.color.mainColor1)
            welcome_text_view.setTextColor(bookButtonTextColor)
            toolbar.background = primaryColor
            bar_book_button.background = ContextCompat.getDrawable(this, R.drawable.bar_book_drawable)
            book_button.setBackgroundColor(bookButtonTextColor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = bookButtonTextColor
            }

        }
    }

    override fun onShowServerErrorBannerRequested() {
        requestServerErrorBanner()
    }

    override fun showAlertMessage(title: String, message: String) {
        showErrorMessage(title, message)
    }

    override fun navigateToMyDonationLocations() {
        navigator.navigateToMyDonationLocations(this)
    }

    override fun navigateToTeamRed() {
        val teamRedGroupId = userInfo?.teamRedGroupId
        // Any non-null group id, even an empty one, opens that group's details; null opens the
        // general Team Red page.
        if (teamRedGroupId != null) {
            navigator.navigateToTeamRedGroupDetails(this)
        } else {
            navigator.navigateToTeamRed(this)
        }
    }

    override fun navigateToTakeASelfie() {
        navigator.navigateToTakeASelfie(this, false)
    }

    override fun navigateToMyNotes() {
        navigator.navigateToMyNotes(this)
    }

    override fun showLoadingIndicator() {
        // Only toggles visibility and keeps no count, so one hide clears any number of earlier
        // shows.
        loading_view.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        loading_view.visibility = View.GONE
    }

    companion object {
    }
}
