/*
 * Callback through which the host receives the centre item that was clicked.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel

interface OnOurBloodCentreListener {

    fun onOurBloodCentreClicked(centre: OurBloodCentreViewModel)

}
