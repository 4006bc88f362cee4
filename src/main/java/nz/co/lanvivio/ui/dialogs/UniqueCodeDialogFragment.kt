/*
 * Shows a dialog where the user types a unique code, hands it to a presenter for verification, and
 * implements the view callbacks that switch between a progress bar and the form, show an error
 * under the field, or deliver the result. A successful result goes to the listener together with
 * the origin read from the fragment arguments, and then the dialog closes. The presenter is
 * resolved lazily from a Kodein container that extends the host activity's container and adds a
 * tagged binding for the verify use case. The presenter is initialized in onActivityCreated and
 * destroyed in onDestroyView.
 */
package nz.co.lanvivio.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.provider
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.network.LocationModel
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.VerifyUniqueCodeUseCase
import nz.co.lanvivio.infrastructure.presenters.UniqueCodePresenter
import nz.co.lanvivio.infrastructure.utils.bindView
import nz.co.lanvivio.infrastructure.utils.processErrorResponseWithMessage
import nz.co.lanvivio.ui.activities.BaseActivity
import nz.co.lanvivio.ui.callbacks.ErrorCallback
import nz.co.lanvivio.ui.views.UniqueCodeView
import okhttp3.ResponseBody

class UniqueCodeDialogFragment : DialogFragment(), UniqueCodeView {
    private val uniqueCodeEditText: EditText by bindView(R.id.unique_code_edit_text)
    private val doneButton: Button by bindView(R.id.doneButton)
    private val cancelButton: Button by bindView(R.id.cancelButton)
    private val contentLayout: View by bindView(R.id.content_layout)
    private val textInputLayout: TextInputLayout by bindView(R.id.unique_code_layout)
    private val progressBar: ProgressBar by bindView(R.id.progress_bar)

    private var listener: OnUniqueCodeDialogFragmentInteraction? = null
    private var errorCallback: ErrorCallback? = null
    /**
     * Set only in onViewCreated, and only when arguments exist, so goToBookAppointment relies on
     * that having happened first.
     */
    private lateinit var origin: UniqueCodeDialogOrigin

    interface OnUniqueCodeDialogFragmentInteraction {
        fun onUniqueCodeReady(origin: UniqueCodeDialogOrigin, uniqueCode: String, location: LocationViewModel)
    }

    enum class UniqueCodeDialogOrigin {
        ANY_SCREEN, BOOK_APPOINTMENT
    }

    companion object {
        private const val ORIGIN_KEY = "ORIGIN_KEY"

        /**
         * Stores the enum's name through toString, which for this enum is the constant name, so
         * valueOf in onViewCreated can read it back.
         */
        fun newInstance(origin: UniqueCodeDialogOrigin): UniqueCodeDialogFragment {
            val fragment = UniqueCodeDialogFragment()
            val args = Bundle()
            args.putString(ORIGIN_KEY, origin.toString())
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme here resolves to the getTheme override, so the dialog uses AppTheme_Dialog.
        val dialog = AppCompatDialog(context, theme)
        dialog.setTitle(R.string.lbl_enter_unique_code)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_unique_code, container, false)
    }


    /**
     * Turns an error response body into text and shows it as the field error through
     * showErrorMessage.
     */
    fun processModelError(body: ResponseBody?) {
        val msg = processErrorResponseWithMessage(body)!!
        showErrorMessage(msg)
    }

    /**
     * The host activity is kept only for the interfaces it implements; this replaces any listener
     * set earlier with setListener.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is OnUniqueCodeDialogFragmentInteraction) {
            listener = activity
        }
        if (activity is ErrorCallback) {
            errorCallback = activity
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is the first access to the lazy presenter, which builds the Kodein container;
        // building it reads the attached activity.
        presenter.initialize(this)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        errorCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        arguments?.also {
            // A missing key yields an empty string, so valueOf throws; the catch records the
            // exception and falls back to ANY_SCREEN.
            val originKey = it.getString(ORIGIN_KEY, "")
            try {
                origin = UniqueCodeDialogOrigin.valueOf(originKey)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                origin = UniqueCodeDialogOrigin.ANY_SCREEN
            }

        }

        // Starts with the form visible and the progress bar hidden.
        hideLoading()

        doneButton.setOnClickListener {
            // Sends the text as typed, uppercased by the input filter and not trimmed.
            presenter.verifyUniqueCode(uniqueCodeEditText.text.toString())
        }

        cancelButton.setOnClickListener {
            dismiss()
        }

        // no lowercase
        uniqueCodeEditText.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with initialize in onActivityCreated, so a recreated view gets a fresh initialize
        // call.
        presenter.destroy()
    }

    /**
     * For callers that are not the host activity; onDetach clears it, and onAttach overwrites it
     * when the activity implements the interface.
     */
    fun setListener(listener: OnUniqueCodeDialogFragmentInteraction) {
        this.listener = listener
    }

    override fun goToBookAppointment(uniqueCode: String, location: LocationViewModel) {
        // With no listener the result is dropped, but the dialog still dismisses.
        listener?.onUniqueCodeReady(origin, uniqueCode, location)
        dismiss()
    }

    override fun showLoading() {
        // showLoading and hideLoading keep exactly one of the form and the progress bar visible.
        contentLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        contentLayout.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    override fun showErrorMessage(message: String) {
        // The error stays shown until a later call replaces it.
        textInputLayout.isErrorEnabled = true
        textInputLayout.error = message
    }

    override fun getTheme(): Int = R.style.AppTheme_Dialog

    /**
     * Built on first use; without a BaseActivity host, only fragmentModule's bindings are
     * available.
     */
    val kodein: Kodein by lazy {
        Kodein {

            // Extends the Kodein object of the hosting activity
            if (activity is BaseActivity) {
                extend((activity as BaseActivity).kodein)
            }

            //from where to search the dependencies
            import(fragmentModule)
        }
    }

    // It has the dependecies for the dependency injection container
    val fragmentModule: Kodein.Module = Kodein.Module {

        // Bind use cases
        bind<NetworkUseCase<String, LocationModel>>("VerifyUniqueCodeUseCase") with provider {
            // The four constructor arguments are resolved by type from the container, which means
            // from the activity's bindings; a new use case is built on each request.
            VerifyUniqueCodeUseCase(instance(), instance(), instance(), instance())
        }

    }

    /**
     * Resolved by type from kodein on first access.
     */
    @Suppress("DEPRECATION")
    private val presenter: UniqueCodePresenter by lazy {

        // To get the dependencies from the container
        kodein.instance()
    }


    /**
     * Architecture errors are ignored by this dialog.
     */
    override fun onArchitectureError(errorCode: Int, message: String) {
    }

    /**
     * Exposes the same lazily built container as kodein.
     */
    override val fragmentKodein: Kodein
        get() = kodein
}
