/*
 * Two ways to show errors; only showErrorMessage accepts a null title.
 */
package nz.co.lanvivio.ui.callbacks

interface ErrorCallback {
    fun showErrorMessage(title: String?, message: String)
    fun showOutdatedAppMessage(title: String)
}
