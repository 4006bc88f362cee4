/*
 * A Kodein TypeToken subclass that captures the PrivateAdapter type for lookups.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.PrivateAdapter

internal class UserPrivateAdapterToken : TypeToken<PrivateAdapter>()
