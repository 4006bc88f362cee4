/*
 * A Kodein TypeToken subclass that captures the ClientSession type for lookups.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.session.ClientSession

internal class UserClientSessionToken : TypeToken<ClientSession>()
