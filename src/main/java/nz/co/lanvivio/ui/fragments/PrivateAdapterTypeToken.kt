package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.PrivateAdapter

/**
 * Subclassing keeps the PrivateAdapter type argument readable at runtime despite generic erasure.
 * Captures PrivateAdapter as a plain Class key for Kodein lookups.
 */
internal class PrivateAdapterTypeToken : TypeToken<PrivateAdapter>()
