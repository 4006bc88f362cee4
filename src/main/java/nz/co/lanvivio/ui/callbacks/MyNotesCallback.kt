/*
 * Single hook receiving a nullable updated Date to display.
 */
package nz.co.lanvivio.ui.callbacks

import java.util.Date

interface MyNotesCallback {
    fun showDateUpdated(dateUpdated: Date?)
}
