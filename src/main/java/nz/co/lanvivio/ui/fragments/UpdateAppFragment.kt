/*
 * Shows the update-app screen. A presenter taken from the Kodein container gets this fragment as
 * its view once the activity exists. Clicks on the upgrade button go to that presenter, and the
 * presenter's request to open the store page is passed on to the host activity. The fragment holds
 * the host only between attach and detach, and only if the host implements UpdateAppCallback.
 */
package nz.co.lanvivio.ui.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.instance
import kotlinx.android.synthetic.main.fragment_update_app.*
import nz.co.lanvivio.app.R
import nz.co.lanvivio.infrastructure.presenters.UpdateAppPresenter
import nz.co.lanvivio.ui.callbacks.UpdateAppCallback
import nz.co.lanvivio.ui.views.UpdateAppView

class UpdateAppFragment : BaseFragment(), UpdateAppView, View.OnClickListener {

    override val fragmentModule: Kodein.Module = Kodein.Module {}

    /**
     * The presenter is resolved lazily, so its first use in onActivityCreated is what pulls it
     * from the container.
     */
    override val presenter: UpdateAppPresenter by lazy {
        kodein.instance<UpdateAppPresenter>()
    }

    private var callback: UpdateAppCallback? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // A host that does not implement the callback leaves it null, so goToPlayStorePage then
        // does nothing.
        if (activity is UpdateAppCallback) {
            callback = activity
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared here so that a presenter call arriving after detach does nothing instead of
        // reaching the detached activity.
        callback = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.initialize(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_update_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upgrade_now_button.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.upgrade_now_button -> {
                presenter.onUpgradeNowClicked()
            }
        }
    }

    override fun goToPlayStorePage() {
        callback?.goToPlayStorePage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
