/*
 * Holds the default merge and render types the column adapter starts with.
 */
package nz.co.lanvivio.ui.adapters.availability.common

object AvailabilityConfig {
	val DEFAULT_UNAVAILABLE_ITEM_MERGE_TYPE = UnavailableItemMergeType.SINGLE
	val DEFAULT_AVAILABLE_ITEM_RENDER_TYPE = AvailableItemRenderType.MULTIPLE
}
