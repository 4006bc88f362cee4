/*
 * Base activity for screens that show a navigation drawer: it fills the drawer header and menu
 * from the session's user info, shows an unread-notification counter and hamburger icon, and sends
 * menu taps to the app's navigator. onPostCreate runs initDrawer, wires the logout button and the
 * menu listener, then refreshNavigationMenu, and each onResume refreshes again so session changes
 * show up. A tap closes the drawer and is handled 300 ms later; appointments, unique code and
 * profile first require a stored user, otherwise the user is offered a login. The
 * isNavigationDrawerEnabled flag decides whether the home button opens the drawer or finishes the
 * activity.
 */
package nz.co.lanvivio.ui.activities

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import nz.co.lanvivio.R as ViewR
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.presenters.UniqueCodePresenter
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.deleteAllCachedImages
import nz.co.lanvivio.infrastructure.utils.doLocalLogout
import nz.co.lanvivio.infrastructure.utils.getMyProfileImage
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.dialogs.UniqueCodeDialogFragment

/**
 * Base class for actvities that will show the navigation menu
 */
abstract class BaseMenuActivity : BaseActivity(), View.OnClickListener {
    /**
     * Looked up through bindView; it is used only from onPostCreate onward and from lifecycle and
     * click callbacks.
     */
    protected val drawer: DrawerLayout by bindView(R.id.drawer)
    /**
     * Assigned first by initDrawer in onPostCreate and replaced on every refreshNavigationMenu;
     * reading it before onPostCreate throws UninitializedPropertyAccessException.
     */
    protected lateinit var toggleDrawable: Drawable
    /**
     * Id of the menu item for the subclass's own screen: initNavigationView checks it, and
     * selecting it again does nothing.
     */
    abstract val menuId: Int
    /**
     * Snapshot of clientSession.currentUserInfo taken by initDrawer and refreshNavigationMenu;
     * null selects the logged-out header.
     */
    protected var userInfo: UserInfoModel? = null
    /**
     * Built on first use and tinted white; it is the home indicator whenever the drawer is
     * disabled, and the !! throws if the resource cannot be loaded.
     */
    protected val backDrawable: Drawable by lazy {
        ContextCompat.getDrawable(this, R.drawable.ic_back_button_white)!!.apply {
            DrawableCompat.setTint(this, resources.getColor(android.R.color.white))
        }
    }

    companion object {

    }

    /**
     * This layout provides the drawer, navigation_view, version text and logout button that the
     * methods below look up.
     */
    override val layoutRes: Int = R.layout.activity_main

    /**
     * Runs after onCreate has set the content view, so every findViewById here can resolve;
     * initDrawer goes first so toggleDrawable exists before anything reads it.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initDrawer()
        findViewById<TextView>(ViewR.id.version_text_view).text = getString(R.string.lbl_version, "1.10.9")
        findViewById<Button>(ViewR.id.logout_button).setOnClickListener(this)
        initNavigationView()
        refreshNavigationMenu()
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed and removed in onPause, so each resume adds the listener
        // once.
        drawer.addDrawerListener(drawerListener)
        // Refreshing on every resume picks up any change to clientSession made while this screen
        // was paused.
        refreshNavigationMenu()
    }

    override fun onPause() {
        super.onPause()
        drawer.removeDrawerListener(drawerListener)
    }

    /**
     * Only the logout button leads to an action; a null view gives a null id and matches nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.logout_button -> logout()
        }
    }

    /**
     * Locks the drawer closed so a swipe cannot open it; because later refreshes and
     * onOptionsItemSelected read the same flag, the back arrow stays and the home button finishes
     * the activity.
     */
    fun disableNavigationDrawer() {
        isNavigationDrawerEnabled = false
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        supportActionBar?.setHomeAsUpIndicator(backDrawable)
    }

    /**
     * Default hook after logout or a failed login: zeroing the count makes the refresh hide the
     * counter and show the plain menu icon; an override that skips super leaves both unchanged.
     */
    open fun doPostLogoutAction() {
        clientSession.unreadNotifications = 0
        refreshNavigationMenu()
    }

    // Private - Events
    private fun logout() {
        // Nothing is cleared unless the user confirms with yes.
        showAlertDialog(this, null, getString(R.string.msg_logout_question))
            .setPositiveButton(android.R.string.yes) { _, _ ->
                msalLogout({
                    // Success path: cached images and the cache directory go first, then local
                    // logout on sharedPref and clearing the token, then the drawer closes and
                    // doPostLogoutAction refreshes the menu before the toast and analytics event.
                    deleteAllCachedImages(applicationContext)
                    applicationContext.cacheDir.deleteRecursively()
                    doLocalLogout(sharedPref)
                    clientSession.accessToken = null
                    drawer.closeDrawers()
                    doPostLogoutAction()
                    Toast.makeText(this, R.string.msg_logout_successful, Toast.LENGTH_LONG).show()
                    firebaseAnalytics.logEvent("Logout", getBundleForEvent())
                }, {
                    // Failure path only shows the message; caches, token and menu are left as they
                    // were.
                    Toast.makeText(this, it, Toast.LENGTH_LONG).show()
                })
            }
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    // Private
    private fun initNavigationView() {
        // findItem returns null when menuId is not in this menu, so such a screen simply has no
        // checked item.
        val menuItem: MenuItem? = findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(menuId)

        if (menuItem != null) {
            menuItem.isChecked = true
        }

        // Returning false keeps NavigationView from marking the tapped item as checked, so the
        // current screen's item stays highlighted.
        findViewById<NavigationView>(ViewR.id.navigation_view).setNavigationItemSelectedListener { menuItem ->
            // close drawer when item is tapped
            drawer.closeDrawers()
            // wait for the drawer to close before handling the selection
            drawer.postDelayed({
                onNavMenuItemSelected(menuItem.itemId)
            }, 300)
            false
        }
    }

    /**
     * Two stages: login-dependent header and menu visibility, then the notification counter and
     * toggle icon.
     */
    fun refreshNavigationMenu() {
        userInfo = clientSession.currentUserInfo

        if (userInfo != null) {
            // The !! is needed because userInfo is a mutable property that cannot be smart-cast;
            // the null check just above guards it.
            with(userInfo!!) {
                // Header index 0; when the view has no header this is null and header updates are
                // skipped.
                val headerView = findViewById<NavigationView>(ViewR.id.navigation_view).getHeaderView(0)
                if (headerView != null) {
                    headerView.findViewById<FrameLayout>(ViewR.id.logged_out_layout).visibility = View.GONE
                    headerView.findViewById<RelativeLayout>(ViewR.id.logged_in_layout).visibility = View.VISIBLE
                    // Shows the first and last name joined by a single space.
                    headerView.findViewById<TextView>(ViewR.id.user_name_text_view).text = "${theUserFirstName} $lastName"
                    headerView.findViewById<TextView>(ViewR.id.user_email_text_view).text = email
                    // The profile image is updated only when a stored file name exists.
                    getMyProfileImage(sharedPref)?.let { updateProfileImage(it) }
                }

                findViewById<Button>(ViewR.id.logout_button).visibility = View.VISIBLE
                findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_notifications).isVisible = true
                findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_share_a_selfie).isVisible = true
            }
        } else {
            val headerView = findViewById<NavigationView>(ViewR.id.navigation_view).getHeaderView(0)
            if (headerView != null) {
                headerView.findViewById<RelativeLayout>(ViewR.id.logged_in_layout).visibility = View.GONE
                headerView.findViewById<FrameLayout>(ViewR.id.logged_out_layout).visibility = View.VISIBLE
            }
            findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_notifications).isVisible = false
            findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_share_a_selfie).isVisible = false

            findViewById<Button>(ViewR.id.logout_button).visibility = View.GONE
        }

        // With a count of 3, the counter text shows "3", the badge view is visible and the dotted
        // menu icon is used; with 0, the text is blanked and the view hidden; actionView may be
        // null, hence the null-safe calls.
        if (clientSession.unreadNotifications > 0) {
            val view = findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_notifications).actionView
            view?.findViewById<TextView>(R.id.counter_text)?.also { it.text = clientSession.unreadNotifications.toString() }
            view?.visibility = View.VISIBLE

            // The drawable is resolved with the NormalHamburger theme so its theme attributes
            // apply.
            toggleDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_dot, ContextThemeWrapper(this, R.style.NormalHamburger).theme)!!
        } else {
            val view = findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_notifications).actionView
            view?.findViewById<TextView>(R.id.counter_text)?.also { it.text = "" }
            view?.visibility = View.GONE

            // Tint the default toggle icon white
            toggleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_menu)!!.apply {
                DrawableCompat.setTint(this, resources.getColor(android.R.color.white))
            }
        }

        toggleDrawable.alpha = 255
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // The indicator follows the flag, so a screen that called disableNavigationDrawer keeps
        // the back arrow through every refresh.
        supportActionBar?.setHomeAsUpIndicator(if (isNavigationDrawerEnabled) toggleDrawable else backDrawable)
    }

    /**
     * Sets only the counter and toggle icon, without the header or menu visibility; it is open so
     * subclasses can change drawer setup.
     */
    open fun initDrawer() {
        userInfo = clientSession.currentUserInfo

        if (clientSession.unreadNotifications > 0) {
            val view = findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_notifications).actionView
            view?.findViewById<TextView>(R.id.counter_text)?.also { it.text = clientSession.unreadNotifications.toString() }
            view?.visibility = View.VISIBLE

            toggleDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_dot, ContextThemeWrapper(this, R.style.NormalHamburger).theme)!!
        } else {
            val view = findViewById<NavigationView>(ViewR.id.navigation_view).menu.findItem(R.id.action_nav_notifications).actionView
            view?.findViewById<TextView>(R.id.counter_text)?.also { it.text = "" }
            view?.visibility = View.GONE

            // Tint the default toggle icon white
            toggleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_menu)!!.apply {
                DrawableCompat.setTint(this, resources.getColor(android.R.color.white))
            }
        }

        toggleDrawable.alpha = 255
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(if (isNavigationDrawerEnabled) toggleDrawable else backDrawable)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun onNavMenuItemSelected(id: Int) {
        // Tapping the current screen's item opens nothing; ids not listed below also fall through
        // with no effect.
        if (id == menuId) {
            // No action. Selected the current menu option.
            return
        }

        when (id) {
            // Locations, home, settings and notifications open directly; appointments, unique code
            // and profile pass through checkUserWithAction.
            R.id.action_nav_our_locations -> navigator.navigateToLocations(this)
            R.id.action_nav_my_appointment -> navigateToMyAppointments()
            R.id.action_nav_home -> navigator.navigateToMain(this)
            R.id.action_nav_unique_code -> onUniqueCodeClicked()
            R.id.action_nav_settings -> navigator.navigateToSettings(this)
            R.id.action_nav_share_a_selfie -> {
                // The analytics event is logged before navigation, including when the
                // take-a-selfie screen is opened.
                firebaseAnalytics.logEvent("Share_a_selfie_profile", getBundleForEvent())
                navigator.navigateToTakeASelfie(this)
            }
            R.id.action_nav_notifications -> navigator.navigateToNotifications(this)
            R.id.action_nav_my_profile -> navigateToMyProfile()
        }
    }

    private fun onUniqueCodeClicked() {
        checkUserWithAction(getString(R.string.msg_login_unique_code)) {
            showUniqueCodeDialog()
        }
    }

    private fun showUniqueCodeDialog() {
        // The dialog gets the ANY_SCREEN origin, and the listener navigates only for that origin,
        // so callbacks carrying another origin are ignored.
        val uccf = UniqueCodeDialogFragment.newInstance(UniqueCodeDialogFragment.UniqueCodeDialogOrigin.ANY_SCREEN)
        uccf.setListener(object : UniqueCodeDialogFragment.OnUniqueCodeDialogFragmentInteraction {
            override fun onUniqueCodeReady(origin: UniqueCodeDialogFragment.UniqueCodeDialogOrigin, uniqueCode: String, locationViewModel: LocationViewModel) {
                if (origin == UniqueCodeDialogFragment.UniqueCodeDialogOrigin.ANY_SCREEN) {
                    navigator.navigateToBookAppointmentWithUniqueCode(this@BaseMenuActivity, uniqueCode, locationViewModel)
                }
            }
        })
        // The tag identifies the dialog in supportFragmentManager.
        uccf.show(supportFragmentManager, "unique-code-tag")
    }

    private fun navigateToMyAppointments() {
        checkUserWithAction(getString(R.string.msg_login_appointment_list)) {
            navigator.navigateToMyAppointments(this)
        }
    }

    private fun navigateToMyProfile() {
        checkUserWithAction(getString(R.string.msg_login_profile)) {
            navigator.navigateToMyProfile(this)
        }
    }

    /**
     * Checks the user stored in sharedPref rather than clientSession; with none, it offers login,
     * and after login the requested action is not run, as true goes to the main screen and false
     * resets the menu through doPostLogoutAction.
     */
    private fun checkUserWithAction(message: String, action: () -> Unit) {
        val userInfoToCheck = getUserInfo(sharedPref)
        if (userInfoToCheck == null) {
            showAlertDialog(this, null, message)
                .setPositiveButton(R.string.lbl_login) { _, _ ->
                    msalLogin {
                        if (it) {
                            navigator.navigateToMain(this)
                        } else {
                            doPostLogoutAction()
                        }
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        } else {
            action.invoke()
        }
    }

    /**
     * Glide skips both disk and memory caches, so a new image saved under the same file name is
     * always read fresh; with no header nothing loads.
     */
    open fun updateProfileImage(fileName: String) {
        findViewById<NavigationView>(ViewR.id.navigation_view).getHeaderView(0)?.let { headerView ->
            Glide.with(this)
                .load(fileName)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(headerView.findViewById<CircleImageView>(ViewR.id.user_profile_image_view))
        }
    }

    /**
     * The home button opens the drawer from the start edge when enabled and finishes the activity
     * otherwise; both cases consume the event, and other items go to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (isNavigationDrawerEnabled) {
                drawer.openDrawer(GravityCompat.START)
                return true
            } else {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    // Drawer listener
    private val drawerListener = object : DrawerLayout.DrawerListener {
        override fun onDrawerClosed(drawerView: View) {
            restoreSnackBars()
        }

        override fun onDrawerStateChanged(newState: Int) {
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        }

        override fun onDrawerOpened(drawerView: View) {
            hideSnackBars()
        }
    }

    // Kodein
    override val baseMenuActivityModule: Kodein.Module = Kodein.Module {
        // A provider binding, so each retrieval builds a new UniqueCodePresenter.
        bind<UniqueCodePresenter>() with provider { UniqueCodePresenter() }
    }

    /**
     * Starts true; only disableNavigationDrawer changes it here, and nothing here sets it back.
     */
    private var isNavigationDrawerEnabled = true
}
