/*
 * Downloads the selfie thumbnail named by arg, writes it to the path from asSelfieThumbImagePath
 * and emits the String that the save returns. Any failure, whether a failed request, a non-200
 * code, or an exception in decoding or saving, leads to onErrorResumeNext. That reads the same
 * path, so a thumbnail saved by an earlier success is emitted, with an error only if none exists.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.asSelfieThumbImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.infrastructure.utils.saveImageToInternal

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Subscriber

class GetSelfieThumbnailImageUseCase(
    private val apiAdapter: PublicAdapter,
    private val context: Context,
    executionThread: ExecutionThread
) : UseCase<String, String>(executionThread) {

    override fun buildUseCaseObservable(arg: String?): Observable<String> {
        // A null arg becomes the text null in the request but an empty name in the local path,
        // since the path uses orEmpty.
        return apiAdapter.getSelfieThumbnailImage(arg.toString())
            .map { response: Response<ResponseBody> ->
                if (response.code() == 200) {
                    try {
                        val bitmap =
                            response.body().use { BitmapFactory.decodeStream(it.byteStream()) }
                        // decodeStream gives null for data it cannot decode. This log marks
                        // whether such a bitmap reached the save.
                        FirebaseCrashlytics.getInstance().log("GetSelfieThumbnailImageUseCase bitmap is null: ${bitmap == null}")
                        val imagePath: String = asSelfieThumbImagePath(arg.orEmpty())
                        return@map saveImageToInternal(imagePath, bitmap, context)
                    } catch (e: Exception) {
                        // The exception is recorded here and then replaced by a bare
                        // RuntimeException, so the fallback sees no cause.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        throw RuntimeException()
                    }
                } else {
                    // Non-200 responses bypass the Crashlytics record and go straight to the
                    // fallback.
                    throw RuntimeException()
                }
            }.onErrorResumeNext {
                // Fall back to the copy saved on the device
                Observable.create { subscriber: Subscriber<in String> ->
                    val imagePath: String = getImageFromInternal(asSelfieThumbImagePath(arg.orEmpty()), context) ?: ""
                    // Null from the lookup becomes an empty string, so a missing file and an empty
                    // path both end in onError.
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
