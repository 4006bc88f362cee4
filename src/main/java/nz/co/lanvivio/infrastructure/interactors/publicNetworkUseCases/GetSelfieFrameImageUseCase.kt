/*
 * Downloads the selfie frame image named by arg, saves it at the path that asSelfieImagePath
 * derives from arg and emits the String that the save returns. When the request fails, the code is
 * not 200, or decoding or saving throws, the stream switches to reading the file at that same
 * path. A frame saved earlier is then emitted, or an error when nothing is stored.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.asSelfieImagePath
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.infrastructure.utils.saveImageToInternal

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Subscriber

class GetSelfieFrameImageUseCase(
    private val apiAdapter: PublicAdapter,
    private val context: Context,
    executionThread: ExecutionThread
) : UseCase<String, String>(executionThread) {

    override fun buildUseCaseObservable(arg: String?): Observable<String> {
        // For a null arg the request carries the text null, while the stored path is built from an
        // empty string via orEmpty.
        return apiAdapter.getSelfieFrameImage(arg.toString())
            .map { response: Response<ResponseBody> ->
                if (response.code() == 200) {
                    try {
                        // The body is closed by use once the bitmap is decoded. decodeStream
                        // returns null for data it cannot read.
                        val bitmap = response.body().use { BitmapFactory.decodeStream(it.byteStream()) }
                        // Logs whether that null case occurred before the bitmap is handed to
                        // saveImageToInternal.
                        FirebaseCrashlytics.getInstance().log("GetSelfieFrameImageUseCase bitmap is null: ${bitmap == null}")
                        val imagePath: String = asSelfieImagePath(arg.orEmpty())
                        return@map saveImageToInternal(imagePath, bitmap, context)
                    } catch (e: Exception) {
                        // The cause survives only in Crashlytics. A new RuntimeException carries
                        // the failure on to the fallback.
                        FirebaseCrashlytics.getInstance().recordException(e)
                        throw RuntimeException()
                    }
                } else {
                    // A non-200 code goes to the fallback without a Crashlytics record.
                    throw RuntimeException()
                }
            }.onErrorResumeNext {
                // Fall back to the copy saved on the device
                Observable.create { subscriber: Subscriber<in String> ->
                    val imagePath: String = getImageFromInternal(asSelfieImagePath(arg.orEmpty()), context) ?: ""
                    // One path followed by completion, or an error if the lookup found nothing.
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
