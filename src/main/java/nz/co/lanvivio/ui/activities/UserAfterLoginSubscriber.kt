/*
 * Turns the user info fetch after login into one result on onSuccess, and a received model reports
 * true. An error starts msalLogout on the activity instead. If the logout succeeds, cached images
 * and the whole app cache directory are deleted before false is reported. If the logout fails, its
 * message is logged and false is reported.
 */
package nz.co.lanvivio.ui.activities

import android.util.Log

import java.io.File

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.utils.deleteAllCachedImages

import rx.Subscriber

internal class UserAfterLoginSubscriber(
    private val onSuccess: (Boolean) -> Unit,
    private val activity: BaseActivity
) : Subscriber<UserInfoModel>() {

    override fun onCompleted() {
        // nothing to do on completed
    }

    override fun onError(e: Throwable) {
        activity.msalLogout(
            {
                deleteAllCachedImages(activity.applicationContext)
                //deleting cached data
                val cache: File = activity.applicationContext.cacheDir
                cache.deleteRecursively()
                onSuccess(false)
            }
        ) { errorMessage ->
            Log.d("BaseMenuActivity/Login", "getUserAfterLogin Error: $errorMessage")
            onSuccess(false)
        }
    }

    override fun onNext(model: UserInfoModel?) {
        // notify that login was success
        onSuccess(true)
    }
}
