package nz.co.lanvivio.ui.activities

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Glide only clears its disk cache off the main thread, hence the thread.
 */
class GlideCacheResetThread(private val context: Context) : Thread() {

    override fun run() {
        Glide.get(context).clearDiskCache()
    }
}
