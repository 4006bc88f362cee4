/*
 * Shows a set of notification checkboxes, loads the device's saved notification settings through
 * the presenter, and sends the full set of checked settings back whenever a box is clicked.
 * onViewCreated fills checkBoxMap, keyed by each checkbox's String tag. onActivityCreated
 * initializes the presenter and asks for the settings. onNotificationSettingsReceived checks the
 * boxes whose tags are returned and only then attaches the click listeners. Each click logs an
 * analytics event and pushes every checked tag through the presenter. The fragment's Kodein module
 * binds three use cases under string tags.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.R
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetNotificationSettingsUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.SetNotificationSettingsUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationSettingsUseCase
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.NotificationSettingsPresenter
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.ui.callbacks.NotificationSettingsCallback
import nz.co.lanvivio.ui.views.NotificationSettingsView

class NotificationSettingsFragment : BaseFragment(), NotificationSettingsView, View.OnClickListener {

    /**
     * Lazy, so the presenter is first resolved in onActivityCreated, after the fragment's Kodein
     * module exists.
     */
    override val presenter by lazy { kodein.instance<NotificationSettingsPresenter>() }

    override val fragmentModule = Kodein.Module {

        // Provider bindings build a new use case each time one is requested; activity!! throws if
        // this one is requested while the fragment is detached.
        bind<NetworkUseCase<Void, java.util.ArrayList<Int>>>(tag = "UpdateNotificationSettingsUseCase") with provider {
            val activity = activity!!
            val adapter = instance<PrivateAdapter>()
            val prefs = instance<SharedPreferences>()
            val exec = instance<ExecutionThread>()
            val session = instance<ClientSession>()
            UpdateNotificationSettingsUseCase(activity, adapter, prefs, exec, session)
        }

        // Built from preferences and the executor only, with no adapter or session.
        bind<UseCase<Void, List<String>>>(tag = "GetNotificationSettingsUseCase") with provider {
            val prefs = instance<SharedPreferences>()
            val exec = instance<ExecutionThread>()
            GetNotificationSettingsUseCase(prefs, exec)
        }

        bind<NetworkUseCase<List<String>, Any>>(tag = "SetNotificationSettingsUseCase") with provider {
            val adapter = instance<PrivateAdapter>()
            val prefs = instance<SharedPreferences>()
            val exec = instance<ExecutionThread>()
            val session = instance<ClientSession>()
            SetNotificationSettingsUseCase(adapter, prefs, exec, session)
        }
    }

    /**
     * Set only when the host activity implements the callback, and cleared in onDetach;
     * onViewCreated reads the user's donation type from it.
     */
    private var callback: NotificationSettingsCallback? = null
    /**
     * Keys are the checkboxes' view tags, which are the setting ids exchanged with the presenter;
     * a checkbox with two equal tags would keep only the last entry.
     */
    private val checkBoxMap = HashMap<String, AppCompatCheckBox>()

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is NotificationSettingsCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // A null inflater yields a null view.
        return inflater?.inflate(
                nz.co.lanvivio.app.R.layout.fragment_notification_settings,
                container,
                false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appDetailsCB = requireView().findViewById<AppCompatCheckBox>(
            R.id.appointment_details_check_box
        )
        // The cast throws if the layout tag is missing or not a String.
        checkBoxMap.put(appDetailsCB.tag as String, appDetailsCB)

        val urgentBloodCB = requireView().findViewById<AppCompatCheckBox>(R.id.urgent_blood_check_box)
        checkBoxMap.put(urgentBloodCB.tag as String, urgentBloodCB)

        val driveAlertCB = requireView().findViewById<AppCompatCheckBox>(R.id.drive_alert_check_box)
        checkBoxMap.put(driveAlertCB.tag as String, driveAlertCB)

        val bloodUsedCB = requireView().findViewById<AppCompatCheckBox>(R.id.blood_used_check_box)
        checkBoxMap.put(bloodUsedCB.tag as String, bloodUsedCB)

        // Platelet and plasma donors don't see the blood alert option
        if (callback?.user?.donorDonationTypeID.equals("PLATELETS", false)
                || callback?.user?.donorDonationTypeID.equals("PLASMA", false)) {
            // String?.equals on a null receiver is false here, so with no callback or user the
            // section stays visible. The match is case-sensitive. Checkboxes inside the hidden
            // layout stay in checkBoxMap, so updateSettings still sends their state.
            val bloodAlertLayout = requireView().findViewById<FrameLayout>(R.id.blood_alert_layout)
            bloodAlertLayout.visibility = View.GONE
        }

        val othersCB = requireView().findViewById<AppCompatCheckBox>(R.id.important_notices_check_box)
        checkBoxMap.put(othersCB.tag as String, othersCB)

        val surveyCB = requireView().findViewById<AppCompatCheckBox>(R.id.survey_check_box)
        checkBoxMap.put(surveyCB.tag as String, surveyCB)

        val milestoneCB = requireView().findViewById<AppCompatCheckBox>(R.id.milestones_check_box)
        checkBoxMap.put(milestoneCB.tag as String, milestoneCB)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initialize must run before the request so the presenter has this view to report results
        // to.
        presenter.initialize(this)
        presenter.getNotificationSettingsForDevice()
    }

    override fun onNotificationSettingsReceived(notificationSettings: List<String>) {
        // Clearing first means the received list alone decides what is checked; tags with no
        // matching checkbox are ignored.
        clearAllSettings()
        notificationSettings?.let {
            it.forEach { tag ->
                if (checkBoxMap.containsKey(tag)) {
                    checkBoxMap[tag]?.isChecked = true
                }
            }
        }
        // Listeners are attached only once settings arrive, so clicks made before then send
        // nothing. Setting isChecked in code does not fire OnClickListener, and repeat calls just
        // replace the same listener.
        requireView().findViewById<AppCompatCheckBox>(R.id.appointment_details_check_box).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.urgent_blood_check_box).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.drive_alert_check_box).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.blood_used_check_box).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.important_notices_check_box).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.survey_check_box).setOnClickListener(this)
        requireView().findViewById<AppCompatCheckBox>(R.id.milestones_check_box).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Only checkbox clicks are handled; other views using this listener are ignored.
        if (view is AppCompatCheckBox) {
            onCheckBoxClicked(view)
        }
    }

    /**
     * Looks boxes up by id rather than through checkBoxMap, covering the same seven checkboxes.
     */
    private fun clearAllSettings() {
        requireView().findViewById<AppCompatCheckBox>(R.id.appointment_details_check_box).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.urgent_blood_check_box).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.drive_alert_check_box).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.blood_used_check_box).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.important_notices_check_box).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.survey_check_box).isChecked = false
        requireView().findViewById<AppCompatCheckBox>(R.id.milestones_check_box).isChecked = false
    }

    private fun onCheckBoxClicked(view: AppCompatCheckBox) {
        // A CompoundButton toggles before its click listener runs, so isChecked already holds the
        // new state in both calls.
        sendAnalytics(view)
        updateSettings()
    }

    private fun sendAnalytics(view: AppCompatCheckBox) {
        // For example, clicking the box tagged "3" so that it becomes checked logs state "Turn_on"
        // with label "Blood drive alert". Any tag not listed logs "Unknown".
        val eventLabel =  when (view.tag) {
            "1" -> "Urgent blood appeal"
            "2" -> "Appointment reminder"
            "3" -> "Blood drive alert"
            "4" -> "When my donation is used"
            "5" -> "Other notices"
            "6" -> "Survey"
            "7" -> "Milestone badge unlocked"
            else -> "Unknown"
        }

        val state = if (view.isChecked) { "Turn_on" } else { "Turn_off" }

        firebaseAnalytics.logEvent(
            "Push_notification",
            getBundleForEvent(state, eventLabel))
    }

    private fun updateSettings() {
        // Sends the whole checked set, not just the changed box; with tags "2" and "5" checked the
        // list holds both. HashMap iteration gives no fixed order.
        val settingList = ArrayList<String>()
        checkBoxMap.forEach {
            if (it.value.isChecked) settingList.add(it.key)
        }
        presenter.setNotificationSettingsForDevice(settingList)
    }

    override fun showLoading() {
        // requireView throws if this is called after the view is destroyed. The safe call covers a
        // layout without loading_view.
        val loadingView = requireView().findViewById<FrameLayout>(R.id.loading_view)
        loadingView?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        val loadingView = requireView().findViewById<FrameLayout>(R.id.loading_view)
        loadingView?.visibility = View.GONE
    }

    /**
     * checkBoxMap is not cleared here. When the view is recreated, onViewCreated overwrites
     * entries under the same tags with the new checkboxes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
