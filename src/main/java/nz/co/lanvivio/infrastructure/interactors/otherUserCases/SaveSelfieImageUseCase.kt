/*
 * Writes a selfie bitmap to internal storage under a fixed file name and emits whatever string
 * saveImageToInternal returns. A null bitmap is reported through onError instead.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.content.Context
import android.graphics.Bitmap

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.saveImageToInternal

import rx.Observable
import rx.Subscriber

class SaveSelfieImageUseCase(private val context: Context, executionThread: ExecutionThread) : UseCase<Bitmap?, String>(executionThread) {

    companion object {
        /**
         * The name is fixed, so each save targets the same file name.
         */
        const val SELFIE_IMAGE_NAME = "selfie-full-resolution.png"
    }

    override fun buildUseCaseObservable(selfieBitmap: Bitmap?): Observable<String> {
        return Observable.create<String> { s: Subscriber<in String> ->
            if (selfieBitmap != null) {
                s.onNext(saveImageToInternal(SELFIE_IMAGE_NAME, selfieBitmap, context))
                s.onCompleted()
            } else {
                // This RuntimeException carries no message, so subscribers can detect the failure
                // only by the error callback.
                s.onError(RuntimeException())
            }

        }
    }



}
