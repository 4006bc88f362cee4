/*
 * Gson-mapped available date with a driveId and an isDeleted flag. LocationModel keeps a list of
 * these, so its equality and hashing rely on the value-based methods here.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class AvailableDateModel {

    @SerializedName("date")
    val date: String? = null

    @SerializedName("driveId")
    val driveId: String? = null

    @SerializedName("isDeleted")
    val isDeleted: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AvailableDateModel) return false

        if (driveId != other.driveId) return false
        if (date != other.date) return false
        if (isDeleted != other.isDeleted) return false

        return true
    }

    /**
     * Folds driveId, date and isDeleted in that order, with a null string counting as 0. With both
     * strings null and isDeleted true, the result is 31*(31*0+0)+1 = 1.
     */
    override fun hashCode(): Int {
        var result = driveId?.hashCode() ?: 0
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (if (isDeleted) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AvailableDateModel(driveId=$driveId, date=$date, isDeleted=$isDeleted)"
    }
}
