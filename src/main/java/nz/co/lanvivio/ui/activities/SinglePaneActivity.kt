/*
 * Base activity that shows one fragment in containerId. Subclasses supply it through onCreatePane.
 * On first creation the fragment gets the launching intent's data and extras as arguments and is
 * added under a fixed tag. On recreation the fragment manager's existing instance is looked up by
 * that tag, so a second pane is not added. The up/home button is enabled when an action bar
 * exists.
 */
package nz.co.lanvivio.ui.activities

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import nz.co.lanvivio.app.R

abstract class SinglePaneActivity : BaseActivity() {

    protected lateinit var fragment: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            // First creation: build the pane and pass it the intent's data and extras as arguments.
            fragment = onCreatePane()
            fragment.arguments = intentToFragmentArguments(intent)
            fragmentManager.beginTransaction().add(containerId, fragment, BASE_PANE_TAG).commit()
        } else {
            fragment = fragmentManager.findFragmentByTag(BASE_PANE_TAG)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)

        }
    }

    /**
     * Subclasses may override this to host the pane elsewhere. SelectLocationActivity's fragment
     * lookups use this same id.
     */
    open val containerId: Int get() {
        return R.id.content
    }

    protected abstract fun onCreatePane(): Fragment

    private fun intentToFragmentArguments(intent: Intent?): Bundle {
        val arguments = Bundle()
        // With a null intent, the fragment gets an empty bundle.
        intent ?: return arguments

        if (intent.data != null) {
            arguments.putParcelable("_uri", intent.data)
        }

        if (intent.extras != null) {
            // Extras are copied after "_uri", so an extra with that key would replace the intent's
            // data URI.
            arguments.putAll(intent.extras)
        }

        return arguments
    }

    companion object {
        private const val BASE_PANE_TAG = "single_pane"
    }
}
