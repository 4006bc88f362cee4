/*
 * Persists a notes model through setMyNotes using a context taken from the context factory. The
 * observable emits no items. It only completes after the write, so subscribers should react in
 * onCompleted.
 */
package nz.co.lanvivio.infrastructure.interactors.otherUserCases

import android.content.SharedPreferences

import nz.co.lanvivio.ContextFactory
import nz.co.lanvivio.infrastructure.data.view.MyNotesViewModel
import nz.co.lanvivio.infrastructure.executors.ExecutionThread
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.utils.setMyNotes

import rx.Observable

class SaveMyNotesUseCase(private val sharedPref: SharedPreferences,
                              private val contContextFactory: ContextFactory,
                              executionThread: ExecutionThread) : UseCase<MyNotesViewModel, Void>(executionThread) {
    override fun buildUseCaseObservable(model: MyNotesViewModel?): Observable<Void> {
        val obs = Observable.create<Void> { s ->
            val context = contContextFactory.context!!
            // The model can be null and is passed on unchanged.
            setMyNotes(context, sharedPref, model)
            s.onCompleted()
        }
        return obs
    }

}
