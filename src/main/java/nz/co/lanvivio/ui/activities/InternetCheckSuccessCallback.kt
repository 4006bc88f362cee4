/*
 * A no-op callback, so a successful connectivity check triggers nothing here.
 */
package nz.co.lanvivio.ui.activities

internal val InternetCheckSuccessCallback: () -> Unit = { }
