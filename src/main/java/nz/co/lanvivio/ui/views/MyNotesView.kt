/*
 * Notes screen contract: it shows notes, toggles edit mode, exposes the current note text and
 * deletes notes.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.view.MyNotesViewModel

interface MyNotesView : DefaultView {
    fun showMyNotes(myNotes: MyNotesViewModel)
    fun toggleEditMode(isEnabled: Boolean)

    val notes: String

    fun deleteMyNotes()
}
