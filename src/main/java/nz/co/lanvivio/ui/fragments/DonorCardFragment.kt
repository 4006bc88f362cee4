/*
 * Shows a donor card built from the user held by the host activity and a barcode delivered by the
 * presenter, and offers an add-to-wallet button. onAttach keeps the host as the callback, and
 * onViewCreated fills in the name, blood type and donor ID. onActivityCreated then starts the
 * presenter, requests the card, creates the Pay client and, in portrait only, checks wallet
 * availability. The presenter calls back into setBarCode, addCardToWallet and the loading methods.
 * The walletClient field must be assigned before addCardToWallet runs.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider
import com.google.android.gms.pay.Pay
import com.google.android.gms.pay.PayClient

import nz.co.lanvivio.R
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.AddDonorCardToWalletUseCase
import nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases.GetBarCodeUseCase
import nz.co.lanvivio.infrastructure.presenters.DonorCardPresenter
import nz.co.lanvivio.infrastructure.utils.crossfadeViews
import nz.co.lanvivio.ui.callbacks.DonorCardCallback
import nz.co.lanvivio.ui.views.DonorCardView

class DonorCardFragment : BaseFragment(), DonorCardView {

    /**
     * Both use cases are bound under string tags, and because they use provider, each lookup
     * builds a new instance.
     */
    override val fragmentModule = Kodein.Module {
        bind<UseCase<Void, String>>("GetBarCodeUseCase") with provider {
            GetBarCodeUseCase(
                instance(),
                activity,
                instance(),
                instance(),
            )
        }

        bind<NetworkUseCase<Void, String>>("AddDonorCardToWalletUseCase") with provider {
            AddDonorCardToWalletUseCase(
                instance(),
                instance(),
                instance()
            )
        }
    }
    /**
     * Lazy, so the presenter is resolved from kodein on first access rather than at construction.
     */
    override val presenter: DonorCardPresenter by lazy { kodein.instance<DonorCardPresenter>() }
    /**
     * Stays null when the host does not implement DonorCardCallback, or after detach; the text
     * views then receive null or empty values.
     */
    private var callback: DonorCardCallback? = null
    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var walletClient: PayClient

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        if (activity is DonorCardCallback) {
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
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(nz.co.lanvivio.app.R.layout.fragment_donor_card, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = callback?.user

        requireView().findViewById<TextView>(R.id.blood_type_text_view).text =
            user?.bloodType

        // Prefers the donor-card first name, then theUserFirstName, then an empty string; for
        // example, a null card name and a user first name of "Ana" give "Ana".
        val donorFirstName = if (user?.donorCardFirstName == null) {
            user?.theUserFirstName ?: ""
        } else {
            user.donorCardFirstName
        }
        // Uses the same fallback for the last name with lastName; if user is null, both parts are
        // empty and donorName becomes a single space.
        val donorLastName = if (user != null && user.donorCardLastName !== null) {
            user.donorCardLastName
        } else {
            user?.lastName ?: ""
        }
        val donorName = "$donorFirstName $donorLastName"
        requireView().findViewById<TextView>(R.id.donor_name_text_view).text = donorName
        requireView().findViewById<TextView>(R.id.donor_id_text_view).text = user?.donorId
        // The click is only forwarded to the presenter, and whether the button is visible is
        // decided separately in fetchCanUseGoogleWalletApi.
        requireView().findViewById<View>(R.id.addToGoogleWalletButton).setOnClickListener {
            presenter.onAddToWallet()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.initialize(this)
        presenter.getDonorCard()
        walletClient = Pay.getClient(activity)
        // In landscape, no availability check runs, so the button keeps whatever visibility the
        // layout gives it.
        if (getContextCompat().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fetchCanUseGoogleWalletApi()
        }
    }

    private fun fetchCanUseGoogleWalletApi() {
        // The listeners use view?. because the result can arrive after the fragment's view is
        // gone; only status 0 shows the button, and a failure hides it.
        walletClient.getPayApiAvailabilityStatus(2).addOnSuccessListener { status ->
            // Status 0 means the Pay API can be used
            if (status != null && status == 0) {
                view?.findViewById<View>(R.id.addToGoogleWalletButton)?.visibility =
                    View.VISIBLE
            }
        }.addOnFailureListener { _ ->
            view?.findViewById<View>(R.id.addToGoogleWalletButton)?.visibility = View.GONE
        }
    }

    override fun setBarCode(barCode: String?) {
        val user = callback?.user

        if (user != null) {
            // PLATELETS and PLASMA donors get the plasma card image with the gold icon shown, and
            // every other type, including null, gets the blood image with the icon hidden; with no
            // user, both images are left untouched.
            if (user.donorDonationTypeID == "PLATELETS" || user.donorDonationTypeID == "PLASMA") {
                requireView().findViewById<ImageView>(R.id.card_image_view).setImageDrawable(
                    ContextCompat.getDrawable(
                        getContextCompat(),
                        nz.co.lanvivio.app.R.drawable.img_donor_card_plasma
                    )
                )

                requireView().findViewById<ImageView>(R.id.image_card_gold_icon).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.card_image_view).setImageDrawable(
                    ContextCompat.getDrawable(
                        getContextCompat(),
                        nz.co.lanvivio.app.R.drawable.img_donor_card_blood
                    )
                )

                requireView().findViewById<ImageView>(R.id.image_card_gold_icon).visibility =
                    View.GONE
            }
        }

        // Both disk and memory caching are turned off, so every call loads the barcode afresh
        // instead of reusing an earlier image.
        Glide.with(activity).load(barCode).diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).into(
                requireView().findViewById(R.id.bar_code_image_view)
            )
    }

    override fun addCardToWallet(cardData: String) {
        // Request code 1000 identifies the save result when it is returned to the activity.
        walletClient.savePasses(cardData, activity, 1000)
    }

    override fun showLoading() {
        // Runs the crossfade only if both views are present; hideLoading passes the same two views
        // in the opposite order.
        if (view?.findViewById<LinearLayout>(R.id.content_view) != null
            && view?.findViewById<ProgressBar>(R.id.progress_bar) != null){

            crossfadeViews(
                requireView().findViewById(R.id.progress_bar),
                requireView().findViewById(R.id.content_view),
                true
            )
        }
    }

    override fun hideLoading() {
        if (view?.findViewById<LinearLayout>(R.id.content_view) != null
            && view?.findViewById<ProgressBar>(R.id.progress_bar) != null) {
            crossfadeViews(
                requireView().findViewById(R.id.content_view),
                requireView().findViewById(R.id.progress_bar),
                true
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
