/*
 * Bundles the range labels, the columns and optional left and right placeholder labels for one
 * availability view. The constructor is private, so callers build instances through newInstance,
 * which also filters the column list.
 */
package nz.co.lanvivio.ui.adapters.availability.models

data class AvailabilityModel private constructor(val rangeLabelList: List<String>, val columnList: List<AvailabilityColumn>, val leftPlaceholderLabel: String?, val rightPlaceholderLabel: String?) {

    companion object {
        // Placeholder columns are dropped; only content columns are kept.
        fun newInstance(rangeLabelList: List<String>, columnList: List<AvailabilityColumn>, leftPlaceholderLabel: String? = null, rightPlaceholderLabel: String? = null) = AvailabilityModel(rangeLabelList, columnList.filterIsInstance<AvailabilityColumn.Content>(), leftPlaceholderLabel, rightPlaceholderLabel)
    }
}
