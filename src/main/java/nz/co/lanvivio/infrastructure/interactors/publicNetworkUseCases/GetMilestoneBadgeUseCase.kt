/*
 * Downloads the milestone badge image named by arg, saves it under the path that
 * asMilestoneImagePath builds from that arg, and emits the String that the save returns. A non-200
 * code, a failed request, or any exception while decoding or saving switches the stream to the
 * copy stored under the same path. An earlier successful download can therefore still supply the
 * badge.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.asMilestoneImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.infrastructure.utils.saveImageToInternal

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Subscriber

class GetMilestoneBadgeUseCase(
    private val apiAdapter: PublicAdapter,
    private val context: Context,
    executionThread: ExecutionThread
) : UseCase<String, String>(executionThread) {

    override fun buildUseCaseObservable(arg: String?): Observable<String> {
        // A null arg is sent as the text null, while the local path below is built from an empty
        // string through orEmpty.
        return apiAdapter.getMilestoneImage(arg.toString())
            .map { response: Response<ResponseBody> ->
                if (response.code() == 200) {
                    try {
                        val bitmap =
                            response.body().use { body -> BitmapFactory.decodeStream(body.byteStream()) }
                        // decodeStream yields null for data it cannot decode, so this log shows
                        // whether a null bitmap went on to saveImageToInternal.
                        FirebaseCrashlytics.getInstance().log("GetMilestoneBadgeUseCase bitmap is null: ${bitmap == null}")
                        val imagePath: String = asMilestoneImagePath(arg.orEmpty())
                        return@map saveImageToInternal(imagePath, bitmap, context)
                    } catch (e: Exception) {
                        // The original exception reaches only Crashlytics. The stream gets a bare
                        // RuntimeException, which the fallback then handles.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        throw RuntimeException()
                    }
                } else {
                    // Non-200 codes skip Crashlytics and go straight to the fallback.
                    throw RuntimeException()
                }
            }.onErrorResumeNext {
                // Fall back to the copy saved on the device
                Observable.create { subscriber: Subscriber<in String> ->
                    val imagePath: String = getImageFromInternal(asMilestoneImagePath(arg.orEmpty()), context) ?: ""
                    // Emits exactly one path and completes, or errors when no stored copy is
                    // found.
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
