package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.PrivateAdapter

/**
 * Captures PrivateAdapter as a plain Class key for Kodein lookups.
 */
class PrivateAdapterTypeToken : TypeToken<PrivateAdapter>()
