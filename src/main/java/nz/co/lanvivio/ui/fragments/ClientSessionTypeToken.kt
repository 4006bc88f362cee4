package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * Subclassing keeps the generic argument at runtime, so Kodein can resolve this exact type.
 * Captures ClientSession as a plain Class key for Kodein lookups.
 */
class ClientSessionTypeToken : TypeToken<ClientSession>()
