/*
 * Campaign screen contract with loading from LoadDataView: it shows campaigns, reacts to login
 * success, requests a server-error banner and sets user details, where the user and milestone tile
 * may both be null.
 */
package nz.co.lanvivio.ui.views

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.CampaignViewModel
import nz.co.lanvivio.infrastructure.utils.MilestoneTile

interface CampaignsView : LoadDataView {

    fun showCampaigns(campaigns: List<CampaignViewModel>)

    fun onLoginSuccess()

    fun requestServerErrorBanner()

    fun setUserDetails(user: UserInfoModel?, milestoneTile: MilestoneTile?)
}
