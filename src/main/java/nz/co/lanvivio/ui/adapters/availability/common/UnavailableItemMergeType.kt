/*
 * Two merge modes for unavailable items; the adapter defaults to SINGLE.
 */
package nz.co.lanvivio.ui.adapters.availability.common

enum class UnavailableItemMergeType {
	SINGLE,
	MERGE_CONSECUTIVE
}
