/*
 * A no-op callback, so a failed connectivity check triggers nothing here.
 */
package nz.co.lanvivio.ui.activities

internal val InternetCheckFailedCallback: () -> Unit = { }
