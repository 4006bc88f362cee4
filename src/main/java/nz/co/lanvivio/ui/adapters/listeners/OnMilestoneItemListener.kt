/*
 * Callbacks for a clicked milestone and for when a loading view is initialised.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.MilestoneViewModel

interface OnMilestoneItemListener {

    fun onMilestoneItemClicked(milestone: MilestoneViewModel)

    fun onLoadingViewInitialised()
}
