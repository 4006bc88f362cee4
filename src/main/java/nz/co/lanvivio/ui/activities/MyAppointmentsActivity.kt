/*
 * Runs the appointments screen, which hosts a MyAppointmentsFragment looked up by its layout id
 * and passes events to it. Internet-restored and server-error refresh callbacks, and a "list
 * changed" result from the details screen, each trigger a reload in that fragment. If no such
 * fragment is found, these calls do nothing. Booking, from the menu or the fragment, reads the
 * stored user info and picks a dialog, the blood centres screen or the booking screen. Layout,
 * menu id and the presenter binding are supplied to the base activity through overrides.
 */
package nz.co.lanvivio.ui.activities

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.presenters.MyAppointmentsPresenter
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.ui.callbacks.MyAppointmentCallback
import nz.co.lanvivio.ui.fragments.MyAppointmentsFragment

class MyAppointmentsActivity : BaseMenuActivity(), MyAppointmentCallback {

  /**
   * Because this is a provider binding, each request builds a new presenter, with its one argument
   * resolved from the Kodein container.
   */
  override val activityModule = Kodein.Module {
    bind<MyAppointmentsPresenter>() with provider {
      MyAppointmentsPresenter(instance())
    }
  }

  override val screenName: String = "My_Appointments"

  override val requiresInternetConnection: Boolean = true

  /**
   * The nullable cast and safe call make this a no-op when the fragment is absent.
   */
  override val internetCheckSuccessCallback: () -> Unit = {
    (fragmentManager.findFragmentById(R.id.my_appointments_fragment) as MyAppointmentsFragment?)?.onInternetConnectionRestored()
  }

  override val serverErrorRefreshRequestCallback: () -> Unit = {
    (fragmentManager.findFragmentById(R.id.my_appointments_fragment) as MyAppointmentsFragment?)?.onDataRefreshRequested()
  }

  companion object {
    val NOTIFICATION_ACTION_EXTRA = "NOTIFICATION_ACTION_EXTRA"
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.book_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_book -> goToBookAppointment()
    }
    // The base class result is returned even after action_book is handled here.
    return super.onOptionsItemSelected(item)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    when (requestCode) {
      // Only request code 100 is acted on; any other code is left to the base class.
      100 -> onAppointmentDetailsResult(intent)
    }
  }

  private fun onAppointmentDetailsResult(intent: Intent?) {
    // The list reloads only when the extra is present and true; a null intent, or a missing or
    // false extra, leaves it unchanged.
    intent?.getBooleanExtra("update_list_extra", false)?.takeIf { update -> update }?.also {
      (fragmentManager.findFragmentById(R.id.my_appointments_fragment) as MyAppointmentsFragment?)?.getAppointments()
    }
  }

  override fun doPostLogoutAction() {
    super.doPostLogoutAction()
    navigator.navigateToMain(this)
  }

  override val layoutRes: Int get() {
    return R.layout.activity_my_appointments
  }

  override fun goToAppointmentDetails(item: ReserveConfirmResponseViewModel) {
    navigator.navigateToAppointmentDetails(this, item, true, false)
  }

  override val menuId: Int get() {
    return R.id.action_nav_my_appointment
  }

  override fun initDrawer() {
    super.initDrawer()
  }

  override fun goToBookAppointment() {
    val user = getUserInfo(sharedPref)
    // A null user is treated as not therapeutic, so the dialog shows only for a confirmed flag,
    // and the return stops any navigation.
    if (user?.isTherapeuticDonor == true) {
      MaterialAlertDialogBuilder(this, R.style.AppTheme_Dialog)
          .setMessage(getString(R.string.book_appointment_cannot_reschedule_therapeutic))
          .setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
          }.show()
      return
    }
    // User info is read again here. equals on a null String gives false, so a null user or type
    // goes to the booking screen, and only "PLATELETS" goes to the blood centres list.
    if (getUserInfo(sharedPref)?.donorDonationTypeID.equals("PLATELETS")) {
      navigator.navigateToOurBloodCentres(this)
    } else {
      navigator.navigateToBookAppointment(this)
    }
  }

  override fun onInternetConnectionCheckRequested(): Boolean {
    return hasInternetConnection()
  }

  override fun onShowServerErrorBannerRequested() {
    requestServerErrorBanner()
  }
}
