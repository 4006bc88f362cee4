/*
 * Shows the signed-in user's appointments as a list and passes user actions up to the hosting
 * activity. The presenter is created lazily from the Kodein module below and loads the data, then
 * calls back into populateAdapter and the loading and connectivity methods. Every outward action,
 * such as opening details, booking or showing the error banner, goes through the activity's
 * MyAppointmentCallback, and does nothing when the activity doesn't implement it. An appointment
 * id passed in the launch intent makes the fragment open that appointment's details as soon as a
 * loaded list contains it.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import kotlinx.android.synthetic.main.fragment_my_appointments.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel
import nz.co.lanvivio.infrastructure.data.view.ReserveConfirmResponseViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetMyAppointmentsUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateMyAppointmentsUseCase
import nz.co.lanvivio.infrastructure.presenters.MyAppointmentsPresenter
import nz.co.lanvivio.ui.activities.MyAppointmentsActivity
import nz.co.lanvivio.ui.adapters.MyAppointmentsAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnMyAppointmentsListener
import nz.co.lanvivio.ui.callbacks.MyAppointmentCallback
import nz.co.lanvivio.ui.views.MyAppointmentsView

class MyAppointmentsFragment : BaseFragment(), MyAppointmentsView, OnMyAppointmentsListener, View.OnClickListener {

    private var callback: MyAppointmentCallback? = null
    /**
     * Set from the activity's intent in onCreate and set to null once a matching appointment has
     * been opened.
     */
    private var appointmentIdFromNotification: String? = null
    lateinit var myAppointmentsAdapter: MyAppointmentsAdapter

    override val presenter: MyAppointmentsPresenter by lazy { kodein.instance<MyAppointmentsPresenter>() }

    /**
     * Both use cases are bound under string tags, and with provider a new instance is built on
     * each request.
     */
    override val fragmentModule = Kodein.Module {
        bind<NetworkUseCase<Void, ArrayList<ReserveConfirmResponseModel>>>("UpdateMyAppointmentsUseCase") with provider {
            UpdateMyAppointmentsUseCase(instance(), instance(), instance(), instance())
        }
        bind<UseCase<Void, ArrayList<ReserveConfirmResponseViewModel>>>("GetMyAppointmentsUseCase") with provider {
            GetMyAppointmentsUseCase(instance())
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The callback is kept only when the host implements MyAppointmentCallback, so every
        // callback?. call below is skipped otherwise.
        if (activity is MyAppointmentCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myAppointmentsAdapter = MyAppointmentsAdapter(this)
        // Read from the host activity's intent rather than from fragment arguments.
        appointmentIdFromNotification = activity!!.intent.getStringExtra(MyAppointmentsActivity.NOTIFICATION_ACTION_EXTRA)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater?.inflate(R.layout.fragment_my_appointments, container, false)

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turns off the pull-to-refresh gesture, so the spinner is driven only by showLoading and
        // hideLoading.
        refresh_layout.isEnabled = false

        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = myAppointmentsAdapter

        book_button.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter is handed this view before the first load is requested.
        presenter.initialize(this)
        getAppointments()
    }

    fun getAppointments() {
        presenter.getAppointments()
    }

    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    /**
     * An empty list shows the no-results layout, but the adapter still receives the empty list.
     */
    override fun populateAdapter(list: ArrayList<ReserveConfirmResponseViewModel>) {

        if (list.isEmpty()) {
            no_results_layout.visibility = View.VISIBLE
        } else {
            no_results_layout.visibility = View.GONE
        }

        myAppointmentsAdapter.setItems(list)
        // With id "42" and a list holding appointmentID "42", details open once. If nothing
        // matches, the id is kept and the next populate call tries again.
        if(!TextUtils.isEmpty(appointmentIdFromNotification)){
            goToAppointmentDetailsFromNotification(list)
        }
    }

    private fun goToAppointmentDetailsFromNotification(appointments: java.util.ArrayList<ReserveConfirmResponseViewModel>) {
        for(myAppointmentItem in appointments){
            if(appointmentIdFromNotification == myAppointmentItem.appointmentID ) {
                val appointment = myAppointmentItem
                // The notification id is cleared and the loop stops at the first appointment
                // whose id matches it, so details open only once.
                appointmentIdFromNotification = null
                handleOnAppointmentItemClicked(appointment)
                break
            }
        }
    }


    override fun hasInternetConnection(): Boolean {
        // Without an attached callback this reports no connection.
        return callback?.onInternetConnectionCheckRequested() ?: false
    }

    override fun requestServerErrorBanner() {
        callback?.onShowServerErrorBannerRequested()
    }

    override fun showLoading() {
        // The spinner change is posted to the view's message queue rather than applied
        // immediately.
        refresh_layout.post { refresh_layout.isRefreshing = true }
    }

    override fun hideLoading() {
        refresh_layout.post { refresh_layout.isRefreshing = false }
    }

    private fun handleOnAppointmentItemClicked(appointment: ReserveConfirmResponseViewModel): Boolean {
        callback?.goToAppointmentDetails(appointment)
        // Always returns true, whatever the callback does.
        return true
    }

    override fun onMyAppointmentClicked(item: ReserveConfirmResponseViewModel) {
        handleOnAppointmentItemClicked(item)
    }

    override fun onClick(view: View?) {
        // Only the book button is handled, and other ids or a null view are ignored.
        when (view?.id) {
            R.id.book_button -> callback?.goToBookAppointment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
