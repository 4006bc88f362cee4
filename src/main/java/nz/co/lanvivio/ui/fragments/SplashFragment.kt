/*
 * Shows the splash screen and runs the startup checks, leaving the decisions to SplashPresenter
 * and passing its navigation results on to the host activity. Once the activity exists, the
 * presenter gets this fragment as its view and is asked to check the DRM365 token. If
 * checkPlayServices passes, RegistrationIntentService work is enqueued and the presenter checks
 * the API connection 1300 ms later. The presenter answers through goToMainActivity or
 * goToAppUpdateActivity, which reach the activity only while it is attached and implements
 * SplashCallback.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.GetUserInfoUseCase
import nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases.UpdateNotificationHistoryUseCase
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.presenters.SplashPresenter
import nz.co.lanvivio.infrastructure.services.RegistrationIntentService
import nz.co.lanvivio.infrastructure.utils.checkPlayServices
import nz.co.lanvivio.infrastructure.utils.postInstallationCheck
import nz.co.lanvivio.ui.activities.BaseActivity
import nz.co.lanvivio.ui.callbacks.SplashCallback
import nz.co.lanvivio.ui.views.SplashView

class SplashFragment : BaseFragment(), SplashView {

    /**
     * Set only while attached to an activity implementing SplashCallback; while it is null the
     * navigation methods do nothing.
     */
    private var callback: SplashCallback? = null

    /**
     * Created with no looper argument, so posted work runs on the looper of the thread that built
     * this fragment.
     */
    private val handler = Handler()

    /**
     * Resolved lazily on first access, which happens in onActivityCreated.
     */
    override val presenter: SplashPresenter by lazy { kodein.instance<SplashPresenter>() }

    /**
     * Bound with provider, so each lookup of either tag builds a new use case.
     */
    override val fragmentModule: Kodein.Module = Kodein.Module {
        bind<NetworkUseCase<Void, UserInfoModel>>("GetUserInfoUseCase") with provider {
            GetUserInfoUseCase(instance(), instance(), instance(), instance(), instance())
        }

        bind<NetworkUseCase<Void, ArrayList<NotificationHistoryModel>>>("UpdateNotificationHistories") with provider {
            UpdateNotificationHistoryUseCase(instance(), instance(), instance())
        }

    }


    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        if (activity is SplashCallback) {
            callback = activity
        }

    }

    override fun onDetach() {
        super.onDetach()

        callback = null
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        presenter.initialize(this)

        removeAllDataIfUserIsNotLoggedIn()

        // Without Play Services neither the API check nor the registration work is started.
        if (checkPlayServices(activity as BaseActivity)) {
            checkApiConnection()
            RegistrationIntentService.enqueueWork(getContextCompat())
        }


    }

    private fun removeAllDataIfUserIsNotLoggedIn() {
        presenter.checkIfValidDRM365Token()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before any of the checks started in onActivityCreated.
        postInstallationCheck(getContextCompat())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun goToMainActivity() {
        callback?.goToMainActivity()
    }

    override fun goToAppUpdateActivity() {
        callback?.goToAppUpdateActivity()
    }

    private fun checkApiConnection() {
        handler.postDelayed(Runnable {
            presenter.checkApiConnection()
        }, 1300)
    }

    override fun onDestroyView() {
        // A null token removes every pending post, so the delayed API check cannot reach the
        // presenter after the view is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
