/*
 * A column has a header; only Content columns carry item types, and Placeholder columns carry
 * none.
 */
package nz.co.lanvivio.ui.adapters.availability.models

sealed class AvailabilityColumn {
    abstract val header: String

    class Content(override val header: String, val itemTypeList: List<AvailabilityItemType>): AvailabilityColumn()
    class Placeholder(override val header: String): AvailabilityColumn()
}
