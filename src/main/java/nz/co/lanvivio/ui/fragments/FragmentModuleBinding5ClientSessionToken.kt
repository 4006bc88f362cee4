/*
 * Subclassing TypeToken captures ClientSession as a reflected type for Kodein lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.session.ClientSession

class FragmentModuleBinding5ClientSessionToken : TypeToken<ClientSession>()
