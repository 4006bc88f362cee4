// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): the preview view,
// inflatable from a layout. It shows the plain colour of the open lens while the camera runs.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundColor(Color.BLACK)
    }
}
