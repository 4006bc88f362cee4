/*
 * Builds the user's notes view model from shared preferences and the context supplied by the
 * factory. It emits that model once on subscription and then completes.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.content.SharedPreferences

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.infrastructure.data.view.MyNotesViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.getMyNotes

import rx.Observable

class GetMyNotesUseCase(private val sharedPref: SharedPreferences, private val contContextFactory: ContextFactory, executionThread: ExecutionThread) :
        UseCase<Void, MyNotesViewModel>(executionThread) {

    override fun buildUseCaseObservable(params: Void?): Observable<MyNotesViewModel> {
        return Observable.create {
            // The context is read on each subscription and asserted non-null, so a null context
            // throws here.
            it.onNext(getMyNotes(contContextFactory.getContext()!!, sharedPref))
            it.onCompleted()
        }
    }
}
