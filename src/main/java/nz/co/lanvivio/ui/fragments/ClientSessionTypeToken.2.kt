package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.session.ClientSession

/**
 * Captures ClientSession as a plain Class key for Kodein lookups.
 */
class ClientSessionTypeToken : TypeToken<ClientSession>()
