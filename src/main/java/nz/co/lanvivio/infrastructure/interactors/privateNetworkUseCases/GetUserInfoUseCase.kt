/*
 * Fetches the user's info from the private API. With the result, mapAction records a fetch-attempt
 * timestamp and stores the info in shared preferences. It then uses the email as the Crashlytics
 * user id and as the MSAL provider's login hint.
 */
package nz.co.lanvivio.infrastructure.interactors.privateNetworkUseCases

import android.content.SharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.NetworkUseCase
import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple
import nz.co.lanvivio.infrastructure.network.PrivateAdapter
import nz.co.lanvivio.infrastructure.network.session.ClientSession
import nz.co.lanvivio.infrastructure.utils.setLastUserInfoFetchAttemptTimestamp
import nz.co.lanvivio.infrastructure.utils.setUserInfo
import retrofit2.Response
import rx.Observable

class GetUserInfoUseCase(private val apiAdapter: PrivateAdapter,
                         private val sharedPref: SharedPreferences,
                         private val msalProviderMultiple: MsalProviderMultiple,
                         executionThread: ExecutionThread,
                         clientSession: ClientSession)
    : NetworkUseCase<Void, UserInfoModel>(executionThread, clientSession) {

    override fun buildUseCaseObservable(unused: Void?): Observable<Response<UserInfoModel>> {
        return apiAdapter.getUserInfo()
    }

    override fun mapAction(arg: UserInfoModel) {
        // The attempt timestamp is written before the user info, and both go to the same shared
        // preferences.
        setLastUserInfoFetchAttemptTimestamp(sharedPref)
        setUserInfo(sharedPref, arg)
        val email = arg.email
        // The same email value becomes the crash report user id and is also passed to the MSAL
        // provider as its login hint.
        FirebaseCrashlytics.getInstance().setUserId(email)
        msalProviderMultiple.setLoginHint(email)
    }
}
