/*
 * Gson-mapped slot for one date, with canDonate and isVacant flags and a bloodType text. date and
 * bloodType are lateinit, so equals, hashCode and toString throw if the JSON leaves either unset.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class DateSlot {

    @SerializedName("date")
    lateinit var date: String
        private set

    @SerializedName("canDonate")
    var canDonate: Boolean = false
        private set

    @SerializedName("isVacant")
    var isVacant: Boolean = false
        private set

    @SerializedName("bloodType")
    lateinit var bloodType: String
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateSlot) return false

        if (date != other.date) return false
        if (canDonate != other.canDonate) return false
        if (isVacant != other.isVacant) return false
        if (bloodType != other.bloodType) return false

        return true
    }

    /**
     * Combines date, canDonate, isVacant and bloodType in that order, and each flag adds 1 or 0.
     * With date hash d and bloodType hash b, canDonate true and isVacant false give
     * 31*(31*(31*d+1)+0)+b.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + (if (canDonate) 1 else 0)
        result = 31 * result + (if (isVacant) 1 else 0)
        result = 31 * result + bloodType.hashCode()
        return result
    }

    override fun toString(): String {
        return "DateSlot(date=$date, canDonate=$canDonate, isVacant=$isVacant, bloodType=$bloodType)"
    }
}
