/*
 * Fetches a barcode image for the stored donor ID, saves it as bar_code.png in internal storage
 * and emits the String that the save returns. If the request, the decoding or the saving fails, it
 * emits the path of a bar_code.png kept from an earlier run instead, or an error when there is
 * none.
 */
package nz.co.lanvivio.infrastructure.interactors.publicNetworkUseCases

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.text.TextUtils

import nz.co.lanvivio.infrastructure.data.network.BarCodeRequest
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.network.PublicAdapter
import nz.co.lanvivio.infrastructure.utils.getImageFromInternal
import nz.co.lanvivio.infrastructure.utils.getUserInfo
import nz.co.lanvivio.infrastructure.utils.saveImageToInternal

import okhttp3.ResponseBody

import retrofit2.Response

import rx.Observable
import rx.Subscriber

class GetBarCodeUseCase(
    private val apiAdapter: PublicAdapter,
    private val context: Context,
    private val sharedPref: SharedPreferences,
    executionThread: ExecutionThread
) : UseCase<Void, String>(executionThread) {

    override fun buildUseCaseObservable(arg: Void?): Observable<String> {
        val userInfo = getUserInfo(sharedPref)
        // Density is truncated, so 2.75 gives scale 2 and a request for 680 by 100.
        val scale: Int = context.resources.displayMetrics.density.toInt()
        val width = scale * 340
        val height = scale * 50
        // A donor ID of 123 is sent as A123B. With no stored user info, the cast of null throws
        // here, before any Observable exists.
        val barcodeData = BarCodeRequest("A${userInfo?.donorId as String}B", width, height)
        return apiAdapter.getBarCode(barcodeData.queryMap)
            .map { response: Response<ResponseBody> ->
                return@map if (response.code() == 200) {
                    // Decoding runs inside use, so the body is closed afterwards.
                    val bitmap =
                        response.body()!!.use { BitmapFactory.decodeStream(it.byteStream()) }
                    saveImageToInternal("bar_code.png", bitmap, context)
                } else {
                    // A non-200 code becomes an error only so that the fallback below takes over.
                    throw RuntimeException()
                }
            }
            .onErrorResumeNext {
                // Fall back to the last barcode saved on the device
                Observable.create { subscriber: Subscriber<in String> ->
                    val imagePath: String =
                        getImageFromInternal("bar_code.png", context) ?: ""
                    // A null lookup result and an empty one both end in an error.
                    if (!TextUtils.isEmpty(imagePath)) {
                        subscriber.onNext(imagePath)
                        subscriber.onCompleted()
                    } else {
                        subscriber.onError(RuntimeException())
                    }
                }
            }
    }

    companion object
}
