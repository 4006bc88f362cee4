/*
 * Callbacks for a clicked available cell and for reaching a left or right edge.
 */
package nz.co.lanvivio.ui.adapters.availability.common

import nz.co.lanvivio.ui.adapters.availability.models.AvailabilityItemType

interface AvailabilityEventListener {
	fun onAvailableCellClicked(item: AvailabilityItemType.Available)
	fun onAvailabilityEdgeReached(edge: AvailabilityEdge)
}
