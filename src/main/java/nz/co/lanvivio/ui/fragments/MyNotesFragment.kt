/*
 * Shows the user's notes in a text field that switches between read-only and editable, with a
 * toolbar action whose icon reflects the current mode. The fragment's Kodein module supplies the
 * get and save use cases, and the presenter is resolved lazily from Kodein. Once the activity is
 * created, the fragment registers itself with the presenter and signals that the screen is shown.
 * From then on the presenter drives the view through showMyNotes, toggleEditMode and
 * deleteMyNotes, gets action taps along with the current mode, and reads the typed text back
 * through notes.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.provider

import kotlinx.android.synthetic.main.fragment_my_notes.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.data.view.MyNotesViewModel
import nz.co.lanvivio.infrastructure.interactors.base.UseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.GetMyNotesUseCase
import nz.co.lanvivio.infrastructure.interactors.otherUserCases.SaveMyNotesUseCase
import nz.co.lanvivio.infrastructure.presenters.MyNotesPresenter
import nz.co.lanvivio.infrastructure.utils.showAlertDialog
import nz.co.lanvivio.ui.callbacks.MyNotesCallback
import nz.co.lanvivio.ui.views.MyNotesView

class MyNotesFragment : BaseFragment(), MyNotesView {

    private var actionMyNotes: MenuItem? = null
    private var callback: MyNotesCallback? = null
    /**
     * Holds the current mode for the menu icon, disclaimer, keyboard and back handling, and starts
     * false, so notes open read-only.
     */
    private var isEditMode = false

    override val presenter: MyNotesPresenter by lazy { kodein.instance<MyNotesPresenter>() }

    /**
     * The two bindings share the raw UseCase type and differ only in type arguments, so each gets
     * a name tag to keep it separate, and provider builds a fresh instance on each lookup.
     */
    override val fragmentModule = Kodein.Module {
        bind<UseCase<Void, MyNotesViewModel>>("GetMyNotesUseCase") with provider {
            GetMyNotesUseCase(
                instance(),
                instance(),
                instance()
            )
        }
        bind<UseCase<MyNotesViewModel, Void>>("SaveMyNotesUseCase") with provider {
            SaveMyNotesUseCase(
                instance(),
                instance(),
                instance()
            )
        }
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Only a host that implements the callback is kept; otherwise callback stays null and the
        // safe calls skip the date updates.
        if (activity is MyNotesCallback) {
            callback = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.my_notes_menu, menu)
        // actionMyNotes stays null until the menu exists, so any earlier setupActionMenu call did
        // nothing, and the icon is applied here from the stored mode.
        actionMyNotes = menu.findItem(R.id.action_my_notes)
        setupActionMenu()
    }

    private fun setupActionMenu() {
        if (isEditMode) {
            actionMyNotes?.icon = ContextCompat.getDrawable(activity, R.drawable.ic_done_white)
        } else {
            actionMyNotes?.icon = ContextCompat.getDrawable(activity, R.drawable.ic_mode_edit_white)
        }
    }

    override fun deleteMyNotes() {
        notes_edit_text.setText(null)
        disclaimer_text_view.visibility = View.GONE
        // Passing null tells the host that there is no update date to show.
        callback?.showDateUpdated(null)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_my_notes -> {
                // The fragment does not flip the mode itself; it passes the current mode on and
                // waits for the presenter to call toggleEditMode.
                presenter.onActionClicked(isEditMode)
            }
            android.R.id.home -> handleBackButton()
        }
        // Returns true for every item, matched or not, so each selection counts as handled here.
        return true
    }

    private fun handleBackButton() {
        // Leaving while editing asks first; Discard goes back without saving, and Cancel only
        // closes the dialog and keeps edit mode.
        if (isEditMode) {
            showAlertDialog(activity,
                getString(R.string.unsaved_changes),
                getString(R.string.msg_unsaved_changes)
            )
                .setPositiveButton(R.string.discard) { _, _ ->
                    activity.onBackPressed()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
        } else {
            activity.onBackPressed()
        }
    }

    override fun toggleEditMode(isEditMode: Boolean) {
        // The field must be set first because the helpers called below read it, not the parameter.
        this.isEditMode = isEditMode
        setupActionMenu()
        notes_edit_text.isEnabled = this.isEditMode
        notes_edit_text.isFocusable = this.isEditMode
        notes_edit_text.isFocusableInTouchMode = this.isEditMode
        setupKeyboard()
        setupDisclaimer()
    }

    private fun setupDisclaimer() {
        if (isEditMode) {
            disclaimer_text_view.visibility = View.GONE
        } else {
            disclaimer_text_view.visibility = View.VISIBLE
        }
    }

    private fun setupKeyboard() {
        // Nothing happens on leaving edit mode, because no code here hides the keyboard.
        if (isEditMode) {
            // Give the view time to settle before focusing and opening the soft keyboard
            notes_edit_text.postDelayed({
                notes_edit_text.requestFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.showSoftInput(notes_edit_text, 1)
            }, 100)
        }
    }

    /**
     * Read live from the field, so this includes unsaved edits.
     */
    override val notes: String
        get() = notes_edit_text.text.toString()

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_my_notes, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the stored mode to the newly inflated view, so a recreated view matches the mode
        // the fragment instance still holds.
        notes_edit_text.isEnabled = this.isEditMode
        notes_edit_text.isFocusable = this.isEditMode
        notes_edit_text.isFocusableInTouchMode = this.isEditMode
        setupKeyboard()
    }

    override fun showMyNotes(myNotesViewModel: MyNotesViewModel) {
        notes_edit_text.setText(myNotesViewModel.notes)
        // Puts the cursor at the end of the text; for example, with 12 characters loaded, the
        // cursor sits at index 12.
        notes_edit_text.setSelection(notes_edit_text.text.length)
        disclaimer_text_view.visibility = View.VISIBLE
        callback?.showDateUpdated(myNotesViewModel.lastUpdated)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the view exists, so the synthetic view references are ready when the
        // presenter calls back, and initialize comes before onScreenShown.
        presenter.initialize(this)
        presenter.onScreenShown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
