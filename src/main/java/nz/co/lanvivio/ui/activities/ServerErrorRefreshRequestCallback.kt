/*
 * A no-op callback, so a server error refresh request does nothing here.
 */
package nz.co.lanvivio.ui.activities

internal val ServerErrorRefreshRequestCallback: () -> Unit = { }
