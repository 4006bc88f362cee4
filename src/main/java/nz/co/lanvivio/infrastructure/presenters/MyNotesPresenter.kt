/*
 * Loads the saved notes when the screen is shown and switches the action button between edit and
 * view modes. On leaving edit mode it saves the view's text, or null when the text is empty. On
 * completion the saved notes are shown, or the view deletes them for null. A failed save puts the
 * view back into edit mode.
 */
package nz.co.lanvivio.infrastructure.presenters

import com.github.salomonbrys.kodein.instance
import nz.co.lanvivio.infrastructure.data.view.MyNotesViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.ui.views.MyNotesView
import rx.Subscriber
import java.util.Date

class MyNotesPresenter : Presenter<MyNotesView>() {
    private val getMyNotesUseCase: UseCase<Void, MyNotesViewModel> by injector.instance("GetMyNotesUseCase")
    private val saveMyNotesUseCase: UseCase<MyNotesViewModel, Void> by injector.instance("SaveMyNotesUseCase")

    fun onActionClicked(isInEditMode: Boolean) {
        if (isInEditMode) {
            val notes = view.notes

            // Only null or zero-length text counts as empty; text of spaces is saved as notes.
            if (notes.isNullOrEmpty()) {
                saveMyNotesUseCase.execute(SaveNotesSubscriber(null), null)
            } else {
                val viewModel = MyNotesViewModel(notes, Date())
                saveMyNotesUseCase.execute(SaveNotesSubscriber(viewModel), viewModel)
            }
        }
        // Runs at once, before the save finishes; SaveNotesSubscriber.onError switches edit mode
        // back on if the save fails.
        view.toggleEditMode(!isInEditMode)
    }

    fun onScreenShown() {
        getMyNotesUseCase.execute(GetMyNotesSubscriber())
    }

    override fun destroy() {
        getMyNotesUseCase.unsubscribe()
        saveMyNotesUseCase.unsubscribe()
    }

    private inner class GetMyNotesSubscriber : Subscriber<MyNotesViewModel>() {
        override fun onCompleted() {
        }

        /**
         * Load errors are ignored, leaving the view unchanged.
         */
        override fun onError(e: Throwable?) {
        }

        /**
         * A null result means no notes are stored, so the screen opens ready for editing.
         */
        override fun onNext(viewModel: MyNotesViewModel?) {
            if (viewModel != null) {
                view.showMyNotes(viewModel)
            } else {
                view.toggleEditMode(true)
            }
        }
    }

    /**
     * Holds the saved model so onCompleted can show it without reloading; null tells it to delete
     * instead.
     */
    private inner class SaveNotesSubscriber(private val myNotesViewModel: MyNotesViewModel?) : Subscriber<Void>() {
        override fun onCompleted() {
            if (myNotesViewModel == null)
                view.deleteMyNotes()
            else
                view.showMyNotes(myNotesViewModel)
        }

        override fun onError(e: Throwable?) {
            view.toggleEditMode(true)
        }

        /**
         * A Void stream carries no useful value; the outcome is handled in onCompleted and
         * onError.
         */
        override fun onNext(v: Void?) {
        }
    }
}
