/*
 * Holds a cell's total, its text and background colour resources, and a priority.
 */
package nz.co.lanvivio.ui.adapters.availability.models

import androidx.annotation.ColorRes

data class AvailabilityCell(val contentId: String, val total: Int, @ColorRes val textColorResId: Int, @ColorRes val backgroundColorResId: Int, val priority: Int)
