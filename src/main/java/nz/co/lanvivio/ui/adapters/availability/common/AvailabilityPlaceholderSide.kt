/*
 * Lists three placeholder sides as constants: LEFT, RIGHT and BOTH.
 */
package nz.co.lanvivio.ui.adapters.availability.common

enum class AvailabilityPlaceholderSide {
	LEFT,
	RIGHT,
	BOTH
}
