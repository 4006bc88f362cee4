/*
 * Routes the splash screen after start-up. checkApiConnection clears the outdated flag and runs
 * the user-info use case. When that call ends, whether it completed or failed, the subscriber
 * sends unauthenticated users to the main activity and outdated apps to the update activity. Any
 * other case runs the notification-history update before going to the main activity. clientSession
 * and sharedPref come lazily from the view's fragmentKodein, so a view must be attached before
 * their first use.
 */
package nz.co.lanvivio.infrastructure.presenters

import android.content.SharedPreferences
import com.github.salomonbrys.kodein.instance
import java.util.ArrayList
import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.doLocalLogout
import nz.co.lanvivio.infrastructure.utils.getIsAppOutdated
import nz.co.lanvivio.infrastructure.utils.setIsAppOutdated
import nz.co.lanvivio.ui.views.SplashView
import rx.Subscriber

class SplashPresenter : Presenter<SplashView>() {

    override fun destroy() {
        getUserInfoUseCase.unsubscribe()
        updateNotificationHistories.unsubscribe()
    }

    fun checkIfValidDRM365Token() {
        // An invalid token clears both the session's access token and, through doLocalLogout, the
        // preferences; a valid token changes nothing.
        if (!clientSession.isValidDRM365Token()) {
            clientSession.accessToken = null
            doLocalLogout(sharedPref)
        }
    }

    fun checkApiConnection() {
        // Reset before the request so a flag left from an earlier run cannot divert this one.
        setIsAppOutdated(sharedPref, false)
        getUserInfoUseCase.execute(GetUserInfoSubscriber())
    }

    private val getUserInfoUseCase: NetworkUseCase<Void, UserInfoModel> by injector.instance("GetUserInfoUseCase")

    private val updateNotificationHistories: NetworkUseCase<Void, ArrayList<NotificationHistoryModel>> by injector.instance("UpdateNotificationHistories")

    private val clientSession: ClientSession by lazy { view.fragmentKodein.instance<ClientSession>() }

    private val sharedPref: SharedPreferences by lazy { view.fragmentKodein.instance<SharedPreferences>() }

    private inner class GetUserInfoSubscriber : Subscriber<UserInfoModel>() {
        override fun onCompleted() {
            if (clientSession.isAuthenticated()) {
                if (!getIsAppOutdated(sharedPref))
                    updateNotificationHistories.execute(UpdateNotificationsSubscriber())
                else
                    view.goToAppUpdateActivity()
            } else {
                view.goToMainActivity()
            }
        }

        /**
         * Mirrors onCompleted and never inspects the error, so a failed user-info request still
         * routes by authentication and the flag.
         */
        override fun onError(e: Throwable?) {
            if (clientSession.isAuthenticated()) {
                if (!getIsAppOutdated(sharedPref))
                    updateNotificationHistories.execute(UpdateNotificationsSubscriber())
                else
                    view.goToAppUpdateActivity()
            } else {
                view.goToMainActivity()
            }
        }

        /**
         * The model is ignored; routing waits for the terminal event.
         */
        override fun onNext(model: UserInfoModel?) {
        }
    }

    private inner class UpdateNotificationsSubscriber : Subscriber<ArrayList<NotificationHistoryModel>>() {
        /**
         * Routing happens only on an emitted list or an error, so a completion with no item leaves
         * the splash view in place.
         */
        override fun onCompleted() {
        }

        override fun onNext(results: ArrayList<NotificationHistoryModel>) {
            view.goToMainActivity()
        }

        override fun onError(e: Throwable?) {
            view.goToMainActivity()
        }
    }

}
