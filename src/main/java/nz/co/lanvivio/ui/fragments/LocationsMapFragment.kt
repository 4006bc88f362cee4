/*
 * Shows donation sites as clustered markers on a Google map and opens an animated details footer
 * when one is chosen, with a favourite toggle and a button to book. Control runs from
 * onActivityCreated, which initialises the presenter, to onMapReady, which builds the
 * ClusterManager once and calls refreshData; the presenter then answers through showLocations,
 * which fills both markerModelList and the cluster manager. The current selection lives in two
 * places: currentMarker, whose tag is the MapMarkerViewModel set by the renderer, and the footer's
 * tag, which holds the LocationViewModel read by the button handlers. Favourite changes go to the
 * presenter, which reports back through showFavouriteLoading, hideFavouriteLoading and
 * showFavouriteMessage. Marker icons for both the fragment and its nested renderer come from the
 * static getMapIconDrawableResId.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.data.view.MapMarkerViewModel
import nz.co.lanvivio.infrastructure.presenters.LocationsMapPresenter
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.getBundleForEvent
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.FavouriteLocationsCallback
import nz.co.lanvivio.ui.callbacks.LocationMapCallback
import nz.co.lanvivio.ui.views.LocationsMapView

/**
 * Serves as the view for LocationsMapPresenter and as the click listener for clusters and single
 * items of the ClusterManager created in onMapReady.
 */
class LocationsMapFragment : BaseMapFragment(),
    LocationsMapView,
    ClusterManager.OnClusterClickListener<MapMarkerViewModel>,
    ClusterManager.OnClusterItemClickListener<MapMarkerViewModel> {

    /**
     * The icon lookup lives here rather than on the instance so that CustomClusterRenderer, which
     * holds no fragment reference, can call it too.
     */
    companion object {
        /**
         * Every icon lookup in this file passes this value, so it decides which branch of
         * getMapIconDrawableResId runs; with EXPANDED, icons come from the two maps below.
         */
        private val ICON_DISPLAY_TYPE = IconDisplayType.EXPANDED

        // Drawable resource ids of selected markers, keyed by site type and background type
        private val SELECTED_MAPPING = mapOf(
            "${SiteType.CENTRE}_${BackgroundType.WHOLE_BLOOD}" to R.drawable.marker_centre_whole_blood_selected,
            "${SiteType.CENTRE}_${BackgroundType.PLASMA}" to R.drawable.marker_centre_plasma_selected,
            "${SiteType.CENTRE}_${BackgroundType.DUO}" to R.drawable.marker_centre_duo_selected,
            "${SiteType.CENTRE}_${BackgroundType.TBD}" to R.drawable.marker_centre_tbc_selected,
            "${SiteType.DRIVE}_${BackgroundType.WHOLE_BLOOD}" to R.drawable.marker_drive_whole_blood_selected,
            "${SiteType.DRIVE}_${BackgroundType.PLASMA}" to R.drawable.marker_drive_plasma_selected,
            "${SiteType.DRIVE}_${BackgroundType.DUO}" to R.drawable.marker_drive_duo_selected,
            "${SiteType.DRIVE}_${BackgroundType.TBD}" to R.drawable.marker_drive_tbc_selected
        )

        // Drawable resource ids of unselected markers, keyed by site type and background type
        private val UNSELECTED_MAPPING = mapOf(
            "${SiteType.CENTRE}_${BackgroundType.WHOLE_BLOOD}" to R.drawable.marker_centre_whole_blood,
            "${SiteType.CENTRE}_${BackgroundType.PLASMA}" to R.drawable.marker_centre_plasma,
            "${SiteType.CENTRE}_${BackgroundType.DUO}" to R.drawable.marker_centre_duo,
            "${SiteType.CENTRE}_${BackgroundType.TBD}" to R.drawable.marker_centre_tbc,
            "${SiteType.DRIVE}_${BackgroundType.WHOLE_BLOOD}" to R.drawable.marker_drive_whole_blood,
            "${SiteType.DRIVE}_${BackgroundType.PLASMA}" to R.drawable.marker_drive_plasma,
            "${SiteType.DRIVE}_${BackgroundType.DUO}" to R.drawable.marker_drive_duo,
            "${SiteType.DRIVE}_${BackgroundType.TBD}" to R.drawable.marker_drive_tbc
        )

        /**
         * Picks a marker drawable from the site type, whether a date is set and which donation
         * types the site offers. Example: typeOfSite "Drive", a confirmed date and
         * bloodDonationType "Whole Blood, Plasma" give DRIVE and DUO, so the unselected key
         * "DRIVE_DUO" yields marker_drive_duo.
         */
        private fun getMapIconDrawableResId(isSelected: Boolean, iconDisplayType: IconDisplayType, model: MapMarkerViewModel) : Int {
            // Only the exact string "Drive" counts as a drive; every other value, including other
            // spellings, is treated as a centre.
            val siteType = if (model.location.typeOfSite == "Drive") SiteType.DRIVE else SiteType.CENTRE
            // A date counts as missing only when the text is exactly this phrase; any other text,
            // including an empty one, counts as having a date.
            val hasDate = model.location.availableDates != "Date to be confirmed"
            val backgroundType : BackgroundType = if (hasDate) {
                // These are case-insensitive substring tests, so "whole blood" or a longer list
                // that contains the phrase also matches.
                val hasWholeBlood = model.location.bloodDonationType.contains("WHOLE BLOOD", ignoreCase = true)
                val hasPlasma = model.location.bloodDonationType.contains("PLASMA", ignoreCase = true)
                when {
                    // Both flags are tested before either one alone; otherwise a site offering
                    // both would fall into WHOLE_BLOOD.
                    hasWholeBlood && hasPlasma -> BackgroundType.DUO
                    hasWholeBlood -> BackgroundType.WHOLE_BLOOD
                    hasPlasma -> BackgroundType.PLASMA
                    else -> BackgroundType.TBD
                }
            } else BackgroundType.TBD

            return when (iconDisplayType) {
                // The simple icons ignore the background type. Only drives have a separate TBC
                // variant, so a centre without a date keeps the plain centre icon.
                IconDisplayType.SIMPLE -> {
                    if (isSelected) {
                        when {
                            siteType == SiteType.CENTRE -> R.drawable.marker_simple_centre_selected
                            siteType == SiteType.DRIVE && hasDate -> R.drawable.marker_simple_drive_selected
                            siteType == SiteType.DRIVE && !hasDate -> R.drawable.marker_simple_drive_tbc_selected
                            else -> R.drawable.marker_simple_centre_selected
                        }
                    } else {
                        when {
                            siteType == SiteType.CENTRE -> R.drawable.marker_simple_centre
                            siteType == SiteType.DRIVE && hasDate -> R.drawable.marker_simple_drive
                            siteType == SiteType.DRIVE && !hasDate -> R.drawable.marker_simple_drive_tbc
                            else -> R.drawable.marker_simple_centre
                        }
                    }
                }
                // Looks up the composed key and falls back to the centre TBC icon for any key
                // missing from the map.
                IconDisplayType.EXPANDED -> {
                    if (isSelected) SELECTED_MAPPING["${siteType}_${backgroundType}"] ?: R.drawable.marker_centre_tbc_selected
                    else UNSELECTED_MAPPING["${siteType}_${backgroundType}"] ?: R.drawable.marker_centre_tbc
                }
            }
        }
    }

    override var googleMap: GoogleMap? = null
    /**
     * The module binds the presenter with a provider, which builds a new instance on each request;
     * lazy keeps the first one for the life of this fragment.
     */
    override val presenter: LocationsMapPresenter by lazy { kodein.instance<LocationsMapPresenter>() }
    override val fragmentModule = Kodein.Module {
        // Both constructor arguments are resolved from this container, which also imports
        // FragmentModuleBindings.
        bind<LocationsMapPresenter>() with provider { LocationsMapPresenter(instance(), instance()) }
        import(Kodein.Module(FragmentModuleBindings))
    }

    override val my_location_button : View by bindView(R.id.my_location_button)
    override val map_view: MapView by bindView(R.id.map_view)

    /**
     * Assigned only in onMapReady. showLocations, refreshData and onClusterItemClick use these, so
     * they must not run before the map is ready.
     */
    private lateinit var clusterManager: ClusterManager<MapMarkerViewModel>
    private lateinit var customClusterRenderer: CustomClusterRenderer

    /**
     * Mirrors the items handed to clusterManager. refreshData uses it to remove them, and the
     * siteId lookups search it.
     */
    private val markerModelList: ArrayList<MapMarkerViewModel> by lazy { arrayListOf<MapMarkerViewModel>() }
    /**
     * The marker currently shown as selected, or null when the footer is closed. reset and
     * highlightCurrentMarker swap its icon.
     */
    private var currentMarker: Marker? = null

    /**
     * Both animators are kept so that onPause can cancel them and stop their end actions from
     * changing views.
     */
    private var markerDetailsLayoutAnimator: ViewPropertyAnimator? = null
    private var favouriteMessageCardAnimator: ViewPropertyAnimator? = null

    /**
     * Read once on first access, so a user who logs in or changes their default site later is not
     * reflected here.
     */
    private val defaultDonationSiteId: String? by lazy { callback?.user?.defaultDonationSiteId }

    /**
     * Null unless the host activity implements LocationMapCallback, and null again after onDetach,
     * so every callback?. call becomes a no-op.
     */
    internal var callback: LocationMapCallback? = null
    private var coordinatedCallback: FavouriteLocationsCallback? = null
    /**
     * Taken from the "location_extra" argument and passed to presenter.getLocations on every
     * refresh.
     */
    private var prepopulatedLocation: LocationViewModel? = null

    /**
     * Site id from the launching intent. showLocations uses it to preselect that site after each
     * load.
     */
    private var comingBloodDriveId: String? = null

    /**
     * Read through the callback on each access, so it is null when detached or when the callback
     * has no user.
     */
    override val user: UserInfoModel?
        get() = callback?.user

    /**
     * Each interface is bound separately, so a host may supply either, both or neither.
     */
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is LocationMapCallback) {
            callback = activity
        }
        if (activity is FavouriteLocationsCallback) {
            coordinatedCallback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
        coordinatedCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prepopulatedLocation = arguments?.getParcelable("location_extra")

        // Read from the activity intent once here, not from the fragment arguments.
        comingBloodDriveId = activity.intent.getStringExtra("NOTIFICATION_ACTION_EXTRA")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_locations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh is turned off; showLoading still uses the layout's refreshing spinner as
        // an indicator.
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isEnabled = false
        // The footer stays hidden until a marker is selected in installFooterLayout.
        view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.visibility = View.GONE
        // This fragment is the listener; onClick routes the click by view id.
        view?.findViewById<Button>(R.id.view_schedule_button)?.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the activity exists, so the presenter can reach the host through this view.
        presenter.initialize(this)
    }

    override fun onPause() {
        super.onPause()
        // ViewPropertyAnimator runs its withEndAction only when an animation ends normally, so
        // cancelling here skips the pending visibility changes.
        markerDetailsLayoutAnimator?.cancel()
        favouriteMessageCardAnimator?.cancel()
    }

    override fun onMapReady(map: GoogleMap) {
        super.onMapReady(map)

        // The guard keeps a repeated map-ready call from building a second manager; refreshData
        // still runs every time.
        if (!this::clusterManager.isInitialized) {
            clusterManager = ClusterManager(activity, map)
            customClusterRenderer = CustomClusterRenderer(activity, map, clusterManager)
            clusterManager.renderer = customClusterRenderer
            clusterManager.setOnClusterClickListener(this)
            clusterManager.setOnClusterItemClickListener(this)
            // Camera-idle events let the cluster manager regroup markers at the new zoom, and
            // marker taps go through it to onClusterClick or onClusterItemClick.
            map.setOnCameraIdleListener(clusterManager)
            map.setOnMarkerClickListener(clusterManager)
        }

        refreshData()
    }

    override fun getLocation() = lastLocation

    override fun setCameraLocation(latitude: Double, longitude: Double) {
        moveCameraToLocation(latitude, longitude)
    }

    /**
     * Centres the camera on the bounds of the cluster's items. Clusters of three or fewer only
     * pan; a cluster of five, for example, also zooms one level in.
     */
    override fun onClusterClick(cluster: Cluster<MapMarkerViewModel>): Boolean {
        val boundsBuilder = LatLngBounds.Builder()
        cluster.items.forEach { item -> boundsBuilder.include(item.position) }
        val bounds = boundsBuilder.build()
        if (cluster.items.size <= 3) moveCameraToLocation(bounds.center)
        else moveCameraToLocationUsingNextZoomLevel(bounds.center)
        // Returning true marks the click as handled, so the cluster manager's default handling
        // does not run.
        return true
    }

    /**
     * Closes the previous selection first: reset restores the old icon while currentMarker still
     * points at it, and the favourite message is hidden at once. DefaultClusterRenderer.getMarker
     * returns null for an item currently drawn inside a cluster; in that case nothing is selected.
     */
    override fun onClusterItemClick(item: MapMarkerViewModel): Boolean {
        reset()
        favouriteMessageCardAnimator?.cancel()
        view?.findViewById<CardView>(R.id.favourite_message_card)?.visibility = View.INVISIBLE
        view?.findViewById<CardView>(R.id.favourite_message_card)?.alpha = 0f
        customClusterRenderer.getMarker(item)?.let { marker ->
            currentMarker = marker
            installFooterLayout(item.location)
            highlightCurrentMarker()
            moveCameraToLocation(LatLng(item.location.latitude, item.location.longitude))
        }
        return true
    }

    /**
     * super handles its own ids first; only the favourite and schedule buttons are handled here.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id) {
            R.id.favourite_button -> onFavouriteButtonClicked()
            R.id.view_schedule_button -> onViewScheduleButtonClicked()
        }
    }

    /**
     * A tap on empty map closes any open selection.
     */
    override fun onMapClick(latLng: LatLng) {
        hideSelectedMarker()
    }

    override fun onConnected(bundle: Bundle?) {
        super.onConnected(bundle)
    }

    /**
     * Selects the marker with the same siteId as if it had been tapped; if the site is not in the
     * current list, nothing happens.
     */
    fun onLocationSelectedFromOtherScreens(location: LocationViewModel) {
        markerModelList.firstOrNull { it.location.siteId == location.siteId }?.let { markerModel ->
            onClusterItemClick(markerModel)
        }
    }

    /**
     * Replaces the list and hands a copy to the cluster manager; cluster() forces a redraw.
     * Removing the previous items is left to refreshData, which runs before each request.
     */
    override fun showLocations(locations: List<LocationViewModel>) {
        markerModelList.clear()
        markerModelList.addAll(locations.map { MapMarkerViewModel.fromLocationViewModel(it) })

        clusterManager.addItems(markerModelList.toList())
        clusterManager.cluster()

        if (comingBloodDriveId != null){
            // A match needs the id to parse as a Long and to equal a siteId exactly. For example,
            // "12345" selects site "12345", while a non-numeric id never matches.
            val markerModel = markerModelList.firstOrNull { comingBloodDriveId?.toLongOrNull() != null && it.location.siteId == comingBloodDriveId }
            markerModel?.let {
                moveCameraToLocation(LatLng(markerModel.location.latitude, markerModel.location.longitude))
                // Rendering follows cluster(), so the marker may not exist yet.
                // highlightCurrentMarker then does nothing, but the footer still opens.
                currentMarker = customClusterRenderer.getMarker(markerModel)
                highlightCurrentMarker()
                installFooterLayout(it.location)
            }
        }
    }

    override fun showLoading() {
        getLoadingView()?.visibility = View.VISIBLE
        getRefreshLayout()?.isRefreshing = true
    }

    override fun hideLoading() {
        getLoadingView()?.visibility = View.GONE
        getRefreshLayout()?.isRefreshing = false
    }

    /**
     * Tells the coordinating host that favourites changed, passing this fragment as the source.
     */
    override fun updateFavouriteLocations(locations: List<LocationViewModel>) {
        // if we have updated the map, then we notify others
        coordinatedCallback?.coordinateFavouriteLocationUpdateChanges(this)
    }

    fun onInternetConnectionRestored() {
        presenter.onInternetConnectionRestored()
    }

    fun onDataRefreshRequested() {
        presenter.onDataRefreshRequested()
    }

    /**
     * Called when another screen changed favourites: the presenter reloads them and any open
     * footer is closed.
     */
    fun onCoordinateFavouriteLocationUpdateChanges() {
        presenter.onCoordinateFavouriteLocationUpdateChanges()
        hideSelectedMarker()
    }

    /**
     * Does nothing when no marker is selected. The icon is reset before currentMarker is cleared,
     * because reset reads it. The footer then slides down by its own height, fades to 0.2 and
     * becomes GONE when the animation ends.
     */
    private fun hideSelectedMarker() {
        if (currentMarker != null) {
            reset()
            currentMarker = null
            markerDetailsLayoutAnimator = view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.let { footerLayout ->
                footerLayout.animate().apply {
                    translationY(footerLayout.height.toFloat())
                    interpolator = AccelerateInterpolator()
                    alpha(0.2f)
                    withEndAction { footerLayout.visibility = View.GONE }
                    start()
                }
            }
        }
    }

    /**
     * Clears in a fixed order: close the selection, remove each old item from the cluster manager,
     * empty the list, then request new data. The presenter answers through showLocations. The
     * donation type id is null when no user is signed in.
     */
    override fun refreshData() {
        hideSelectedMarker()
        markerModelList.forEach { marker -> clusterManager.removeItem(marker) }
        markerModelList.clear()
        val donorDonationTypeId = callback?.user?.donorDonationTypeID
        presenter.getLocations(prepopulatedLocation, donorDonationTypeId)
    }

    /**
     * While a favourite request runs, the button ignores clicks; hideFavouriteLoading restores the
     * listener.
     */
    override fun showFavouriteLoading() {
        view?.findViewById<ProgressBar>(R.id.favourite_progress_bar)?.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.favourite_button)?.setOnClickListener(null)
    }

    override fun hideFavouriteLoading() {
        view?.findViewById<ProgressBar>(R.id.favourite_progress_bar)?.visibility = View.INVISIBLE
        view?.findViewById<FrameLayout>(R.id.favourite_button)?.setOnClickListener(this)
    }

    /**
     * Acts only when the footer shows no site or the same site as the result. The message fades
     * in, waits 2000 ms, fades out and then becomes INVISIBLE. An analytics event is logged only
     * for additions.
     */
    override fun showFavouriteMessage(added: Boolean, location: LocationViewModel) {
        val currentLocation = view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.tag as LocationViewModel?
        if (currentLocation == null || (currentLocation != null && currentLocation.siteId == location.siteId)) {
            updateFavouriteIconStatus(location)
            val message = if (added) {
                resources.getString(R.string.msg_location_added_to_favourites)
            } else {
                resources.getString(R.string.msg_location_removed_from_favourites)
            }
            view?.findViewById<TextView>(R.id.favourite_message_text_view)?.text = message

            if (added) {
                firebaseAnalytics.logEvent("Add_to_favourite_locations", getBundleForEvent())
            }

            favouriteMessageCardAnimator = view?.findViewById<CardView>(R.id.favourite_message_card)?.run {
                animate().apply {
                    interpolator = DecelerateInterpolator()
                    alpha(1f)
                    startDelay = 0
                    // Starts the fade from a visible but fully transparent card.
                    withStartAction {
                        view?.findViewById<CardView>(R.id.favourite_message_card)?.visibility = View.VISIBLE
                        view?.findViewById<CardView>(R.id.favourite_message_card)?.alpha = 0f
                    }
                    withEndAction {
                        // Replaces the stored animator with the fade-out phase, so onPause can
                        // cancel that phase too.
                        favouriteMessageCardAnimator = view?.findViewById<CardView>(R.id.favourite_message_card)?.animate()?.apply {
                            interpolator = AccelerateInterpolator()
                            alpha(0f)
                            startDelay = 2000
                            withEndAction { view?.findViewById<CardView>(R.id.favourite_message_card)?.visibility = View.INVISIBLE }
                            start()
                        }
                    }
                    start()
                }
            }
        } else {
            // The result is for a different site than the one shown, so any message in progress is
            // cleared instead.
            favouriteMessageCardAnimator?.cancel()
            view?.findViewById<CardView>(R.id.favourite_message_card)?.visibility = View.INVISIBLE
            view?.findViewById<CardView>(R.id.favourite_message_card)?.alpha = 0f
        }
    }

    override fun requestServerErrorBanner() {
        callback?.onShowServerErrorBannerRequested()
    }

    /**
     * Skipped while the progress bar is showing, so the icons stay hidden until the request
     * finishes.
     */
    private fun updateFavouriteIconStatus(location: LocationViewModel) {
        val progressBar = view?.findViewById<ProgressBar>(R.id.favourite_progress_bar)
        if (progressBar?.visibility != View.VISIBLE) {
            val isFavourite = presenter.isLocationInFavourite(location)
            if (isFavourite) {
                view?.findViewById<ImageView>(R.id.added_to_favourites_icon)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.removed_from_favourites_icon)?.visibility = View.INVISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.added_to_favourites_icon)?.visibility = View.INVISIBLE
                view?.findViewById<ImageView>(R.id.removed_from_favourites_icon)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Uses the site stored in the footer's tag by installFooterLayout. The default donation site
     * cannot be toggled. Adding a site is refused once the presenter's limit is reached, but
     * removing one is always allowed. Both icons are hidden while the presenter works.
     */
    private fun onFavouriteButtonClicked() {
        val location = view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.tag as LocationViewModel
        if (location.siteId == defaultDonationSiteId) {
            val warningMessage = resources.getString(R.string.msg_selected_favourite_location_is_default_location)
            showErrorMessage(warningMessage)
            return
        }

        val selected = !presenter.isLocationInFavourite(location)
        if (selected && !presenter.isAllowedToAddMoreLocations()) {
            val warningMessage = resources.getString(R.string.msg_max_favourite_locations_from_map)
            showWarningMessage(warningMessage)
            return
        }

        view?.findViewById<ImageView>(R.id.added_to_favourites_icon)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.removed_from_favourites_icon)?.visibility = View.INVISIBLE
        presenter.setFavouriteLocations(location, selected)
    }

    /**
     * Therapeutic donors get a dialog that sends them to their appointments. Users who are not
     * signed in are asked to log in and continue only if the login succeeds and a user then
     * exists.
     */
    private fun onViewScheduleButtonClicked() {
        callback?.user?.let {
            if (it.isTherapeuticDonor) {
                showAlertDialog(activity, null, getString(R.string.book_appointment_cannot_reschedule_therapeutic))
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        callback?.goToMyAppointments()
                    }.show()
                return
            }

            onViewScheduleButtonClickedExecute()
        } ?: goToLogin { success ->
            if (success && callback?.user != null) {
                onViewScheduleButtonClickedExecute()
            }
        }
    }

    /**
     * Donors of the "PLATELETS" type go to the centres list instead of the date and time screen
     * for the chosen site; the analytics event is logged in both cases.
     */
    private fun onViewScheduleButtonClickedExecute() {
        val location = view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.tag as LocationViewModel
        val donorDonationType = callback?.user?.donorDonationTypeID
        if (donorDonationType == "PLATELETS") callback?.goToOurBloodCentres()
        else callback?.goToDateAndTimeScreen(location)
        firebaseAnalytics.logEvent("Location", getBundleForEvent("View_location", "Map"))
    }

    /**
     * The login button shows the loading state and passes two callbacks to the host; both hide the
     * loading state, reporting true on success and false on failure. Cancel reports false straight
     * away.
     */
    private fun goToLogin(function: (Boolean) -> Unit) {
        showAlertDialog(activity, null, getString(R.string.msg_confirm_appointment)).apply {
            setPositiveButton(R.string.lbl_login) { dialog, _ ->
                showLoading()
                dialog.dismiss()
                callback?.goToLogin({
                    hideLoading()
                    function(true)
                }, {
                    hideLoading()
                    function(false)
                })
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                function(false)
            }
        }.show()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // not needed
        return false
    }

    /**
     * Only markers tagged with a MapMarkerViewModel by the renderer change to the selected icon.
     */
    private fun highlightCurrentMarker() {
        currentMarker?.let {
            if (currentMarker?.getTag() is MapMarkerViewModel) {
                it.setIcon(BitmapDescriptorFactory.fromResource(getMapIconDrawableResId(true, ICON_DISPLAY_TYPE, currentMarker?.getTag() as MapMarkerViewModel)))
            }
        }
    }

    private fun reset() {
        currentMarker?.let {
            // This return exits reset entirely, leaving a marker without a model tag untouched.
            if (currentMarker?.getTag() !is MapMarkerViewModel) return
            it.setIcon(BitmapDescriptorFactory.fromResource(getMapIconDrawableResId(false, ICON_DISPLAY_TYPE, currentMarker?.getTag() as MapMarkerViewModel)))
        }
    }

    /**
     * Fills and reveals the footer. The favourite button appears only for a signed-in user, and
     * the schedule button is hidden for sites without a date. The location is stored as the
     * footer's tag, which later clicks and showFavouriteMessage read back.
     */
    private fun installFooterLayout(location: LocationViewModel) {

        // favourite
        if (user == null) {
            view?.findViewById<FrameLayout>(R.id.favourite_button)?.setOnClickListener(null)
            view?.findViewById<FrameLayout>(R.id.favourite_button)?.visibility = View.GONE
        } else {
            view?.findViewById<FrameLayout>(R.id.favourite_button)?.setOnClickListener(this)
            view?.findViewById<FrameLayout>(R.id.favourite_button)?.visibility = View.VISIBLE
            hideFavouriteLoading()
            if (presenter.isLocationInFavourite(location)) {
                view?.findViewById<ImageView>(R.id.added_to_favourites_icon)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.removed_from_favourites_icon)?.visibility = View.INVISIBLE
            } else {
                view?.findViewById<ImageView>(R.id.added_to_favourites_icon)?.visibility = View.INVISIBLE
                view?.findViewById<ImageView>(R.id.removed_from_favourites_icon)?.visibility = View.VISIBLE
            }
        }

        // book button
        if (location.availableDates == "Date to be confirmed") {
            view?.findViewById<Button>(R.id.view_schedule_button)?.setOnClickListener(null)
            view?.findViewById<Button>(R.id.view_schedule_button)?.visibility = View.INVISIBLE
        } else {
            view?.findViewById<Button>(R.id.view_schedule_button)?.setOnClickListener(this)
            view?.findViewById<Button>(R.id.view_schedule_button)?.visibility = View.VISIBLE
        }

        view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.let {
            it.tag = location
            it.visibility = View.VISIBLE

            // not laid out yet: measure the footer so its height is known for the animation
            if (it.height == 0) {
                it.visibility = View.INVISIBLE
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view?.findViewById<LinearLayout>(R.id.footer_layout)?.measure(widthMeasureSpec, heightMeasureSpec)
            }

            // Moves the footer to its start state, one measured height down and at 0.2 alpha,
            // before it slides up to 0 and fades in to full.
            setStartActionForAnimation()
            markerDetailsLayoutAnimator = it.animate().apply {
                translationY(0f)
                interpolator = DecelerateInterpolator()
                alpha(1f)
                start()
            }
        }

        view?.findViewById<TextView>(R.id.site_name_text_view)?.text = location.siteName
        view?.findViewById<TextView>(R.id.address_text_view)?.text = resources.getString(R.string.lbl_address_and_distance, location.address, location.distance)
        // A null or empty dates string hides the row instead of showing a blank line.
        location.availableDates.takeIf { !TextUtils.isEmpty(it) }?.let { availableDates ->
            view?.findViewById<TextView>(R.id.ranges_text_view)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.ranges_text_view)?.text = availableDates
        } ?: run {
            view?.findViewById<TextView>(R.id.ranges_text_view)?.visibility = View.GONE
        }

        // Each tag is tested on its own, so a site can show several tags; the therapeutic tag
        // shows the full donation type text.
        val wholeBlood = location.bloodDonationType.contains("WHOLE BLOOD", ignoreCase = true)
        val plasma = location.bloodDonationType.contains("PLASMA", ignoreCase = true)
        val platelets = location.bloodDonationType.contains("PLATELETS", ignoreCase = true)
        val therapeutic = location.bloodDonationType.contains("THERAPEUTIC", ignoreCase = true)

        view?.findViewById<CardView>(R.id.whole_blood_tag_layout)?.visibility = if(wholeBlood) View.VISIBLE else View.GONE
        view?.findViewById<CardView>(R.id.plasma_tag_layout)?.visibility = if(plasma) View.VISIBLE else View.GONE
        view?.findViewById<CardView>(R.id.platelet_tag_layout)?.visibility = if(platelets) View.VISIBLE else View.GONE
        view?.findViewById<CardView>(R.id.therapeutic_tag_layout)?.visibility = if(therapeutic) View.VISIBLE else View.GONE
        if (therapeutic) {
            view?.findViewById<TextView>(R.id.therapeutic_tag_layout_text_view)?.text = location.bloodDonationType
        }
    }

    /**
     * Matches the end state of hideSelectedMarker, so the slide-up begins where the slide-down
     * ended.
     */
    private fun setStartActionForAnimation() {
        view?.findViewById<LinearLayout>(R.id.marker_details_layout)?.let {
            it.alpha = 0.2f
            it.translationY = it.measuredHeight.toFloat()
            it.visibility = View.VISIBLE
        }
    }

    private fun getLoadingView() = view?.findViewById<FrameLayout>(R.id.loading_view)

    private fun getRefreshLayout() = view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)

    /**
     * Draws every cluster in one colour and labels it with its exact size; for example, a cluster
     * of 13 shows "13" because the bucket is the size itself.
     */
    private class CustomClusterRenderer(
        private val context: Context,
        private val map: GoogleMap,
        clusterManager: ClusterManager<MapMarkerViewModel>)
        : DefaultClusterRenderer<MapMarkerViewModel>(context, map, clusterManager) {

        override fun getColor(clusterSize: Int): Int {
            return ContextCompat.getColor(context, R.color.mapGroupedMarkerColor)
        }

        override fun getClusterText(bucket: Int): String {
            return bucket.toString()
        }

        override fun getBucket(cluster: Cluster<MapMarkerViewModel>): Int {
            return cluster.size
        }

        // Every individual marker is first drawn with the unselected icon, at the item's own
        // position.
        override fun onBeforeClusterItemRendered(item: MapMarkerViewModel, markerOptions: MarkerOptions) {
            val markerIcon = getMapIconDrawableResId(false, ICON_DISPLAY_TYPE, item)
            markerOptions
                .position(LatLng(item.position.latitude, item.position.longitude))
                .icon(BitmapDescriptorFactory.fromResource(markerIcon))
            super.onBeforeClusterItemRendered(item, markerOptions)
        }

        override fun onClusterItemRendered(clusterItem: MapMarkerViewModel, marker: Marker) {
            // highlightCurrentMarker and reset read this tag to find the model for the icon
            // lookup.
            marker.setTag(clusterItem)
            super.onClusterItemRendered(clusterItem, marker)
        }
    }

    /**
     * The names of SiteType and BackgroundType are joined to build the keys of the icon maps.
     */
    private enum class IconDisplayType { SIMPLE, EXPANDED }
    private enum class SiteType { DRIVE, CENTRE }
    private enum class BackgroundType { WHOLE_BLOOD, PLASMA, DUO, TBD }
}
