/*
 * Holds the goal of a milestone's data: the donations required, the donations so far and a private
 * percentageComplete. Goal is an inner class, so each instance keeps a reference to an enclosing
 * instance.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class MilestoneDataResponseModel {
    @SerializedName("goal")
    var goal: Goal? = null
        private set

    inner class Goal {
        @SerializedName("donationsRequired")
        var donationsRequired: Int = 0
            private set

        @SerializedName("donationsCurrent")
        var donationsCurrent: Int = 0
            private set

        @SerializedName("percentageComplete")
        private var percentageComplete: Int = 0
    }
}
