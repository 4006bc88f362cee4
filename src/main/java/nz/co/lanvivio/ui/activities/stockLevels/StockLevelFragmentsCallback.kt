/*
 * Lets both stock-level fragments pass a book-appointment tap to their host.
 */
package nz.co.lanvivio.ui.activities.stockLevels

interface StockLevelFragmentsCallback {
    fun onBookAppointment()
}
