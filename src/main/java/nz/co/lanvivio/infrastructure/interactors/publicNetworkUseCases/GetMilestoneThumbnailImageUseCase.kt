/*
 * Downloads the milestone thumbnail named by arg, stores it at the path from
 * asMilestoneThumbImagePath and emits the String that the save returns. Any error on the way,
 * whether from the network, a non-200 code, decoding or saving, is replaced by a lookup of that
 * same path. A thumbnail saved by an earlier success is emitted instead, and an error is emitted
 * only when no copy exists.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.asMilestoneThumbImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.infrastructure.utils.saveImageToInternal

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Subscriber

class GetMilestoneThumbnailImageUseCase(
    private val apiAdapter: PublicAdapter,
    private val context: Context,
    executionThread: ExecutionThread
) : UseCase<String, String>(executionThread) {

    override fun buildUseCaseObservable(arg: String?): Observable<String> {
        // arg.toString turns a null arg into the text null for the request, but the local path
        // uses orEmpty and so an empty name.
        return apiAdapter.getMilestoneThumbnailImage(arg.toString())
            .map { response: Response<ResponseBody> ->
                if (response.code() == 200) {
                    try {
                        val bitmap =
                            response.body().use { body -> BitmapFactory.decodeStream(body.byteStream()) }
                        // Records whether decodeStream returned null, which it does for
                        // undecodable data, before that bitmap is passed to the save.
                        FirebaseCrashlytics.getInstance().log("GetMilestoneThumbnailImageUseCase bitmap is null: ${bitmap == null}")
                        val imagePath: String = asMilestoneThumbImagePath(arg.orEmpty())
                        return@map saveImageToInternal(imagePath, bitmap, context)
                    } catch (e: Exception) {
                        // Only Crashlytics keeps the real cause. Downstream sees a plain
                        // RuntimeException that onErrorResumeNext intercepts.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        throw RuntimeException()
                    }
                } else {
                    // Unlike failures inside the try, a non-200 code is not recorded to
                    // Crashlytics.
                    throw RuntimeException()
                }
            }.onErrorResumeNext {
                // Fall back to the copy saved on the device
                Observable.create { subscriber: Subscriber<in String> ->
                    val imagePath: String = getImageFromInternal(asMilestoneThumbImagePath(arg.orEmpty()), context) ?: ""
                    // A missing copy gives null, turned to an empty string above, so both cases
                    // reach onError.
                    if (!TextUtils.isEmpty(imagePath)) {
                        subscriber.onNext(imagePath)
                        subscriber.onCompleted()
                    } else {
                        subscriber.onError(RuntimeException())
                    }
                }
            }
    }
}
