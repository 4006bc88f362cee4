/*
 * Shows the notes screen as a single-pane activity whose pane is a new MyNotesFragment. It binds a
 * new MyNotesPresenter per request. Through the callback, it shows the notes' last-updated date in
 * the action bar subtitle.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.os.Bundle
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.provider
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.MyNotesPresenter
import nz.co.lanvivio.infrastructure.utils.convertDateToString
import nz.co.lanvivio.ui.callbacks.MyNotesCallback
import nz.co.lanvivio.ui.fragments.MyNotesFragment
import java.util.Date

class MyNotesActivity : SinglePaneActivity(), MyNotesCallback {

  override val activityModule = Kodein.Module {
    bind<MyNotesPresenter>() with provider {
      MyNotesPresenter()
    }
  }

  override val screenName = "My_Notes"

  override val layoutRes: Int get() {
    return R.layout.activity_single_pane
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreatePane(): Fragment {
    return MyNotesFragment()
  }

  /**
   * A date is formatted as day, short month name and four-digit year inside the last_updated
   * string, while null clears the subtitle.
   */
  override fun showDateUpdated(date: Date?) {
    if (date != null) supportActionBar?.subtitle = getString(R.string.last_updated, convertDateToString("d MMM yyyy", date))
    else supportActionBar?.subtitle = null
  }
}
