/*
 * Subclassing TypeToken captures PrivateAdapter as a reflected type for Kodein lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.PrivateAdapter

class FragmentModuleBinding5PrivateAdapterToken : TypeToken<PrivateAdapter>()
