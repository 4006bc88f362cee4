/*
 * Gson-mapped stock levels: an optional plasma level and an optional list of levels, one per blood
 * type. The plasma level holds a start, current and end date plus current and target counts. Each
 * nested class compares and hashes by all of its fields, and the outer equals and hashCode build
 * on them. The list compares element by element through BloodStockLevel.equals.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class GetStockLevelsResponse {
    @SerializedName("plasmaStockLevel")
    var plasmaStockLevel: PlasmaStockLevel? = null
        private set

    @SerializedName("bloodStockLevel")
    var bloodStockLevel: List<BloodStockLevel>? = null
        private set

    /**
     * The dates stay as text, and the two stock counts are nullable Ints that stay null when their
     * key is missing.
     */
    class PlasmaStockLevel {
        @SerializedName("startDate")
        var startDate: String? = null
            private set

        @SerializedName("currentDate")
        var currentDate: String? = null
            private set

        @SerializedName("endDate")
        var endDate: String? = null
            private set

        @SerializedName("currentStockLevel")
        var currentStockLevel: Int?= null
            private set

        @SerializedName("targetStockLevel")
        var targetStockLevel: Int?= null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PlasmaStockLevel) return false

            if (startDate != other.startDate) return false
            if (currentDate != other.currentDate) return false
            if (endDate != other.endDate) return false
            if (currentStockLevel != other.currentStockLevel) return false
            if (targetStockLevel != other.targetStockLevel) return false

            return true
        }

        /**
         * Uses Kotlin's hashCode extension for nullable values, so each null field counts as 0 and
         * an instance with every field null hashes to 0.
         */
        override fun hashCode(): Int {
            var result = startDate.hashCode()
            result = 31 * result + currentDate.hashCode()
            result = 31 * result + endDate.hashCode()
            result = 31 * result + currentStockLevel.hashCode()
            result = 31 * result + targetStockLevel.hashCode()
            return result
        }

        override fun toString(): String {
            return "PlasmaStockLevel(startDate=$startDate, currentDate=$currentDate, endDate=$endDate, currentStockLevel=$currentStockLevel, targetStockLevel=$targetStockLevel)"
        }

    }

    /**
     * The level for one blood type, with a day count and its current stock; every field is
     * nullable.
     */
    class BloodStockLevel {
        @SerializedName("bloodType")
        var bloodType: String? = null
            private set

        @SerializedName("numberOfDays")
        var numberOfDays: Int? = null
            private set

        @SerializedName("currentStockLevel")
        var currentStockLevel: Int? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BloodStockLevel) return false

            if (bloodType != other.bloodType) return false
            if (numberOfDays != other.numberOfDays) return false
            if (currentStockLevel != other.currentStockLevel) return false

            return true
        }

        /**
         * Uses the same scheme as PlasmaStockLevel. bloodType null, numberOfDays 2 and
         * currentStockLevel null give 31*(31*0+2)+0 = 62.
         */
        override fun hashCode(): Int {
            var result = bloodType.hashCode()
            result = 31 * result + numberOfDays.hashCode()
            result = 31 * result + currentStockLevel.hashCode()
            return result
        }

        override fun toString(): String {
            return "BloodStockLevel(bloodType=$bloodType, numberOfDays=$numberOfDays, currentStockLevel=$currentStockLevel)"
        }
    }

    /**
     * Both parts compare by value. The list check needs the same length and equal entries in the
     * same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetStockLevelsResponse) return false

        if (plasmaStockLevel != other.plasmaStockLevel) return false
        if (bloodStockLevel != other.bloodStockLevel) return false

        return true
    }

    /**
     * A null part counts as 0. The list's hash folds in each entry's hashCode, so it follows
     * BloodStockLevel.hashCode.
     */
    override fun hashCode(): Int {
        var result = plasmaStockLevel.hashCode()
        result = 31 * result + bloodStockLevel.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetStockLevelsResponse(plasmaStockLevel=$plasmaStockLevel, bloodStockLevel=$bloodStockLevel)"
    }
}
