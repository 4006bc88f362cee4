/*
 * Two render modes for available items; the adapter defaults to MULTIPLE.
 */
package nz.co.lanvivio.ui.adapters.availability.common

enum class AvailableItemRenderType {
	SINGLE_FULL,
	MULTIPLE
}
