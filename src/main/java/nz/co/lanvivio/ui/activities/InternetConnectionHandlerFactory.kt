/*
 * Each call creates a new Handler bound to the calling thread's Looper.
 */
package nz.co.lanvivio.ui.activities

import android.os.Handler

internal val InternetConnectionHandlerFactory = {
    Handler()
}
