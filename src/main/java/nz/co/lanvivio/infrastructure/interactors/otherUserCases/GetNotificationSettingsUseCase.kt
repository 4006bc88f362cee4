/*
 * Emits the notification types stored in shared preferences as a list of strings, read afresh each
 * time the observable is subscribed, then completes. No input is used.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.content.SharedPreferences

import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getNotificationTypes

import rx.Observable

class GetNotificationSettingsUseCase(private val sharedPref: SharedPreferences, executionThread: ExecutionThread) :
        UseCase<Void, List<String>>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<List<String>> {
        return Observable.create {
            it.onNext(getNotificationTypes(sharedPref))
            it.onCompleted()
        }
    }
}
