/*
 * Shows a screen with two buttons whose clicks go to a presenter resolved from Kodein, and passes
 * the presenter's view requests (connectivity check, error dialog, navigation, opening a link) to
 * the hosting activity through TeamRedCallback. The host must implement that callback, checked on
 * attach. The presenter is initialized once the activity is created, after the view and its
 * listeners exist.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance

import kotlinx.android.synthetic.main.fragment_team_red.*

import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.TeamRedPresenter
import nz.co.lanvivio.ui.callbacks.TeamRedCallback
import nz.co.lanvivio.ui.views.TeamRedView

class TeamRedFragment : BaseFragment(), TeamRedView, View.OnClickListener {

    /**
     * Empty module: this fragment adds no bindings of its own.
     */
    override val fragmentModule = Kodein.Module {

    }

    /**
     * Resolved on first use, normally the initialize call in onActivityCreated.
     */
    override val presenter: TeamRedPresenter by lazy {
        kodein.instance<TeamRedPresenter>()
    }

    private lateinit var callback: TeamRedCallback

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)

        // Failing here guarantees callback is set before any view method reads the lateinit field.
        if (activity !is TeamRedCallback) {
            throw IllegalStateException("Activity must implement TeamRedCallback")
        }

        this.callback = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Yields null when inflater is null.
        return inflater?.inflate(R.layout.fragment_team_red, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onViewCreated has already run, so both listeners are registered before the presenter
        // starts.
        presenter.initialize(this)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        read_more_button.setOnClickListener(this)
        find_a_team_button.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view or any other id matches no branch and is ignored.
        when (view?.id) {
            R.id.read_more_button -> presenter.onReadMoreClicked()
            R.id.find_a_team_button -> presenter.onFindATeamClicked()
        }
    }

    override fun hasInternetConnection(): Boolean {
        return callback.hasInternetConnection()
    }

    override fun showInternetConnectionErrorDialog() {
        callback.showInternetConnectionErrorDialog()
    }

    override fun navigateToTeamRedSelection() {
        callback.navigateToTeamRedSelection()
    }

    override fun navigateToUrl(url: String) {
        callback.onLinkClicked(url)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
