/*
 * Callback that gives the host the campaign whose page was clicked.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel

interface OnCampaignPageListener {
    fun OnCampaignPageClicked(campaign: CampaignViewModel)
}
