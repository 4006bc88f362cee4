/*
 * Kodein TypeToken carrying the PublicAdapter type for typed binding lookups.
 */
package nz.co.lanvivio.ui.fragments

import com.github.salomonbrys.kodein.TypeToken
import nz.co.lanvivio.infrastructure.network.PublicAdapter

class PublicAdapterTypeToken: TypeToken<PublicAdapter>()
