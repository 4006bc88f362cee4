/*
 * A Kodein TypeToken subclass that captures the MsalProviderMultiple type for lookups.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.msal.MsalProviderMultiple

internal class UserMsalProviderToken : TypeToken<MsalProviderMultiple>()
