/*
 * Names the left or right edge passed to onAvailabilityEdgeReached.
 */
package nz.co.lanvivio.ui.adapters.availability.common

enum class AvailabilityEdge {
	LEFT,
	RIGHT
}
