/*
 * Holds note text and its last update time, and compares instances by both values.
 */
package nz.co.lanvivio.infrastructure.data.view

import java.util.Date

/**
 * lastUpdated defaults to the construction time, so two default instances created in different
 * milliseconds are not equal.
 */
class MyNotesViewModel(
        val notes: String = "",
        val lastUpdated: Date = Date()
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyNotesViewModel) return false

        if (notes != other.notes) return false
        if (lastUpdated != other.lastUpdated) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, keeping hashing consistent with equality.
     */
    override fun hashCode(): Int {
        var result = notes.hashCode()
        result = 31 * result + lastUpdated.hashCode()
        return result
    }

    override fun toString(): String {
        return "MyNotesViewModel(notes=$notes, lastUpdated=$lastUpdated)"
    }
}
