/*
 * An item is either Available, with its cells and any attached data, or Unavailable.
 */
package nz.co.lanvivio.ui.adapters.availability.models

sealed class AvailabilityItemType {
    class Available(val cellList: List<AvailabilityCell>, val data: Any?): AvailabilityItemType()
    object Unavailable: AvailabilityItemType()
}
