/*
 * Shows a signed-in user's default donation location and list of favourite locations, or a login
 * prompt when no user is available. The host Activity must implement MyDonationLocationsCallback,
 * which is checked on attach, and may also implement FavouriteLocationsCallback; both references
 * are cleared on detach. The Kodein module supplies the presenter's dependencies. The presenter is
 * initialized once the activity is created and is asked for the default location on every resume
 * while a user exists. From then on the presenter drives the screen through the
 * MyDonationLocationsView methods, taps flow back to it, and navigation, dialogs and error banners
 * are handed to the host Activity.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import kotlinx.android.synthetic.main.fragment_my_donation_locations.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.UpdateOurBloodCentresUseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.presenters.MyDonationLocationsPresenter
import nz.co.lanvivio.ui.adapters.FavouriteLocationsAdapter
import nz.co.lanvivio.ui.adapters.listeners.OnFavouriteLocationListener
import nz.co.lanvivio.ui.callbacks.FavouriteLocationsCallback
import nz.co.lanvivio.ui.callbacks.MyDonationLocationsCallback
import nz.co.lanvivio.ui.views.MyDonationLocationsView
import nz.co.lanvivio.ui.widgets.decoration.HorizontalDividerItemDecoration

class MyDonationLocationsFragment : BaseFragment(), MyDonationLocationsView, OnFavouriteLocationListener, View.OnClickListener {

    /**
     * Resolved on first access, which in this class is the initialize call in onActivityCreated,
     * so the fragment module is in place by then.
     */
    override val presenter: MyDonationLocationsPresenter by lazy { kodein.instance<MyDonationLocationsPresenter>() }

    /**
     * The provider binding builds a new UpdateOurBloodCentresUseCase on each request from the
     * adapter, execution thread and session bound elsewhere; the imported module adds the
     * remaining bindings.
     */
    override val fragmentModule = Kodein.Module {
        bind<UpdateOurBloodCentresUseCase>() with provider {
            UpdateOurBloodCentresUseCase(
                    instance<PublicAdapter>(),
                    instance<ExecutionThread>(),
                    instance<ClientSession>())
        }
        import(Kodein.Module(MyDonationLocationsFragmentModule()))
    }

    private var callback: MyDonationLocationsCallback? = null
    /**
     * Set only when the host implements both callback interfaces; when it stays null, coordination
     * requests in updateFavouriteLocationDetails are silently skipped.
     */
    private var coordinatedCallback: FavouriteLocationsCallback? = null

    /**
     * Passing this as the listener routes item taps and delete taps back to onLocationClicked and
     * onDeleteLocationClicked, which forward them to the presenter.
     */
    private val favouriteLocationsAdapter: FavouriteLocationsAdapter by lazy {
        FavouriteLocationsAdapter(this)
    }

    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        // The favourites callback is only checked once the mandatory callback has matched, so an
        // Activity implementing only FavouriteLocationsCallback still fails below.
        if (context is MyDonationLocationsCallback) {
            callback = context
            if (context is FavouriteLocationsCallback) {
                coordinatedCallback = context
            }
        } else {
            throw IllegalStateException("Activity must implement MyDonationLocationsCallback")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Every later use of the callbacks is null-safe, so presenter results arriving after
        // detach are dropped instead of reaching the old Activity.
        callback = null
        coordinatedCallback = null
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_my_donation_locations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Divider decoration for the favourite locations list
        ContextCompat.getDrawable(activity!!, R.drawable.divider_favourite_location)!!.also {
            val itemDecoration = HorizontalDividerItemDecoration(it, 56, 0,
                    activity!!)
            list.addItemDecoration(itemDecoration)
        }
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = favouriteLocationsAdapter
        // Both views share onClick, which dispatches on the view id.
        default_location_layout.setOnClickListener(this)
        login_button.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the layout's views already exist when the presenter starts
        // calling view methods.
        presenter.initialize(this)
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume, so returning with a user now present swaps the login prompt
        // for the content and reloads the default location.
        if (user != null) {
            content_layout.visibility = View.VISIBLE
            login_required_layout.visibility = View.GONE
            presenter.getDefaultLocation()
        } else {
            content_layout.visibility = View.GONE
            login_required_layout.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads through to the Activity, so it is null before attach and after detach, which leads
     * onResume to show the login layout.
     */
    override val user: UserInfoModel?
        get() = callback?.user

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun showDefaultLocationLoading() {
        default_location_progress_bar.visibility = View.VISIBLE
    }

    override fun hideDefaultLocationLoading() {
        default_location_progress_bar.visibility = View.GONE
    }

    override fun showDefaultLocationLayout() {
        default_location_layout.visibility = View.VISIBLE
    }

    override fun hideDefaultLocationLayout() {
        default_location_layout.visibility = View.GONE
    }

    override fun showDefaultLocationLayoutContainer() {
        default_location_layout_container.visibility = View.VISIBLE
    }

    override fun hideDefaultLocationLayoutContainer() {
        default_location_layout_container.visibility = View.GONE
    }

    /**
     * Both public overloads funnel into the private method with the other argument null.
     */
    override fun updateDefaultDonationLocationDetails(bloodCentreModel: OurBloodCentreViewModel) {
        updateDefaultDonationLocationDetails(bloodCentreModel, null)
    }

    override fun updateDefaultDonationLocationDetails(locationModel: LocationViewModel) {
        updateDefaultDonationLocationDetails(null, locationModel)
    }

    /**
     * A blood centre wins if both are given; if both are null nothing is changed and the previous
     * details stay on screen.
     */
    private fun updateDefaultDonationLocationDetails(bloodCentreModel: OurBloodCentreViewModel?, locationModel: LocationViewModel?) {
        when {
            bloodCentreModel != null -> {
                name_text_view.text = bloodCentreModel.donorCentreName
                address_text_view.text = bloodCentreModel.address
                phone_text_view.text = bloodCentreModel.phoneNumber
                default_location_image_view.setImageDrawable(ContextCompat.getDrawable(default_location_image_view.context, R.drawable.default_location_centre))
            }
            locationModel != null -> {
                name_text_view.text = locationModel.siteName
                address_text_view.text = locationModel.address
                // For a location the phone field is reused to show its available dates.
                phone_text_view.text = locationModel.availableDates
                // Both comparisons pass ignoreCase = false, so they are exact: "Drive" with "Date
                // to be confirmed" gets the TBC drive icon, "Drive" with any other dates gets the
                // drive icon, and "drive" or any other type falls through to the centre icon.
                if (locationModel.typeOfSite.equals("Drive", false)) {
                    if (locationModel.availableDates.equals("Date to be confirmed", false)) {
                        default_location_image_view.setImageDrawable(ContextCompat.getDrawable(default_location_image_view.context, R.drawable.default_location_drive_tbc))
                    } else {
                        default_location_image_view.setImageDrawable(ContextCompat.getDrawable(default_location_image_view.context, R.drawable.default_location_drive))
                    }
                } else {
                    default_location_image_view.setImageDrawable(ContextCompat.getDrawable(default_location_image_view.context, R.drawable.default_location_centre))
                }

            }
        }
    }

    override fun showFavouriteLocationsLoading() {
        favourite_locations_progress_bar.visibility = View.VISIBLE
    }

    override fun hideFavouriteLocationsLoading() {
        favourite_locations_progress_bar.visibility = View.GONE
    }

    /**
     * When coordinate is true the host is notified before the adapter changes. Only ADD_ENABLED
     * and MAX_REACHED set new text; any other type leaves the previous message in place, yet the
     * message view is made visible in every case.
     */
    override fun updateFavouriteLocationDetails(items: List<LocationViewModel>, bloodCentreList: List<OurBloodCentreViewModel>, messageType: MyDonationLocationsView.MessageType, coordinate: Boolean) {
        if (coordinate) {
            coordinatedCallback?.coordinateFavouriteLocationUpdateChanges(this)
        }
        favouriteLocationsAdapter.setItems(items, bloodCentreList)
        when (messageType) {
            MyDonationLocationsView.MessageType.ADD_ENABLED -> message_text_view.text = resources.getString(R.string.msg_add_favourite_locations)
            MyDonationLocationsView.MessageType.MAX_REACHED -> message_text_view.text = resources.getString(R.string.msg_max_favourite_locations)
            else -> Unit // do nothing
        }
        message_text_view.visibility = View.VISIBLE
    }

    override fun enableListItems() {
        favouriteLocationsAdapter.makeItemsVisuallyEnabled()
    }

    override fun disableListItems() {
        favouriteLocationsAdapter.makeItemsVisuallyDisabled()
    }

    /**
     * The Activity shows the prompt and runs whichever presenter-supplied lambda matches the
     * user's choice.
     */
    override fun showRemoveLocationMessage(positiveActionCallback: () -> Unit, negativeActionCallback: () -> Unit) {
        callback?.showRemoveLocationMessage(positiveActionCallback, negativeActionCallback)
    }

    override fun goToLoginScreen() {
        // The flag passed to the login result decides follow-up: only when it is true does
        // postLogin run, bracketed by showLoading and by hideLoading in its completion.
        callback?.goToLoginScreen {
            if (it) {
                showLoading()
                callback?.postLogin { hideLoading() }
            }
        }
    }

    override fun goToBookAppointmentScreen(location: LocationViewModel) {
        callback?.goToBookAppointmentScreen(location)
    }

    override fun requestServerErrorBanner() {
        callback?.onShowServerErrorBannerRequested()
    }

    override fun onLocationClicked(item: LocationViewModel) {
        presenter.onLocationClicked(item)
    }

    override fun onDeleteLocationClicked(item: LocationViewModel) {
        presenter.onDeleteLocationClicked(item)
    }

    /**
     * Clicks from any other view id are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.default_location_layout -> {
                presenter.onDefaultLocationClicked()
            }
            R.id.login_button -> {
                presenter.onLoginButtonClicked()
            }
        }
    }

    /**
     * Public entry points for the host Activity; each only forwards to the matching presenter
     * method.
     */
    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    fun onCoordinateFavouriteLocationUpdateChanges() {
        presenter.onCoordinateFavouriteLocationUpdateChanges()
    }
}
