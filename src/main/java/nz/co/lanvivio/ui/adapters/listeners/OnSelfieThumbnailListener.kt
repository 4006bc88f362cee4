/*
 * Callback through which the host receives the selfie whose thumbnail was clicked.
 */
package nz.co.lanvivio.ui.adapters.listeners

import nz.co.lanvivio.infrastructure.data.view.SelfieViewModel

interface OnSelfieThumbnailListener {
    fun onThumbnailClicked(selfie: SelfieViewModel)
}
