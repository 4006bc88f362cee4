/*
 * Blood centres list contract that fills its adapter with centre models.
 */
package nz.co.lanvivio.ui.views

import java.util.ArrayList

import nz.co.lanvivio.infrastructure.data.view.OurBloodCentreViewModel

interface OurBloodCentresView : LoadDataView {

    fun populateAdapter(centres: ArrayList<OurBloodCentreViewModel>)

}
