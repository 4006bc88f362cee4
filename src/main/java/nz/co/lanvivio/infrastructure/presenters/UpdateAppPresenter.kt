/*
 * Passes the upgrade button tap to the view's store page; destroy has nothing to release.
 */
package nz.co.lanvivio.infrastructure.presenters

import nz.co.lanvivio.ui.views.UpdateAppView

class UpdateAppPresenter : Presenter<UpdateAppView>() {

    fun onUpgradeNowClicked() {
        view.goToPlayStorePage()
    }

    override fun destroy() {

    }

}
