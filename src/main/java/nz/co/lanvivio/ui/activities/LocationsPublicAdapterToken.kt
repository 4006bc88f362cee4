/*
 * A Kodein TypeToken subclass that captures the PublicAdapter type for lookups.
 */
package nz.co.lanvivio.ui.activities

import com.github.salomonbrys.kodein.TypeToken

import nz.co.lanvivio.infrastructure.network.PublicAdapter

internal class LocationsPublicAdapterToken : TypeToken<PublicAdapter>()
