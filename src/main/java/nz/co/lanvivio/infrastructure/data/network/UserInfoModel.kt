/*
 * Holds one user's donor profile as parsed from JSON by Gson: each annotated field takes the value
 * of the JSON key named in its annotation, and Gson matches by that key, not by the Kotlin name.
 * Keys missing from the payload leave the field at its initializer, null or 0, because the class
 * has a no-argument constructor that Gson can call before filling fields in. Three computed
 * properties derive a display first name and two donation-type flags from the stored fields.
 * equals, hashCode and toString each cover the same 28 fields, so a new field must be added to all
 * three.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class UserInfoModel {

    /**
     * Private fields like this one are read only inside the class: by theUserFirstName, equals,
     * hashCode and toString.
     */
    @SerializedName("preferredName")
    private val preferredName: String? = null

    @SerializedName("firstName")
    private val firstName: String? = null

    @SerializedName("lastName")
    val lastName: String? = null

    @SerializedName("dateOfBirth")
    private val dateOfBirth: String? = null

    @SerializedName("email")
    val email: String? = null

    @SerializedName("donorId")
    val donorId: String? = null

    @SerializedName("phoneNumber")
    private val phoneNumber: String? = null

    @SerializedName("bloodType")
    val bloodType: String? = null

    /**
     * The Kotlin name ends in ID while the JSON key ends in Id; only the annotation decides the
     * wire name, so renaming the property is harmless but changing the annotation string is not.
     */
    @SerializedName("donorDonationTypeId")
    val donorDonationTypeID: String? = null

    @SerializedName("donorInformationId")
    private val donorInformationId: String? = null

    @SerializedName("webSessionId")
    private val webSessionId: String? = null

    @SerializedName("nextAppointmentAddress")
    val nextAppointmentAddress: String? = null

    @SerializedName("lastDonationDate")
    val lastDonationDate: String? = null

    @SerializedName("nextEligibleDateIfNoFutureAppts")
    val nextEligibleDateIfNoFutureAppts: String? = null

    @SerializedName("nextApptDonationSiteName")
    val nextApptDonationSiteName: String? = null

    /**
     * A non-null Int, so a payload without donationCount yields 0 rather than null, and callers
     * cannot tell a missing count from a real zero.
     */
    @SerializedName("donationCount")
    val donationCount: Int = 0

    /**
     * The JSON key is nextApptDateTime even though the property is named nextAppointmentDate.
     */
    @SerializedName("nextApptDateTime")
    val nextAppointmentDate: String? = null

    @SerializedName("defaultDonationSiteId")
    val defaultDonationSiteId: String? = null

    @SerializedName("nextAppointmentId")
    private val nextAppointmentId: String? = null

    @SerializedName("bloodTypeLink")
    val bloodTypeLink: String? = null

    @SerializedName("teamRedGroupId")
    val teamRedGroupId: String? = null

    @SerializedName("donorCardFirstName")
    val donorCardFirstName: String? = null

    @SerializedName("donorCardLastName")
    val donorCardLastName: String? = null

    /**
     * Nullable Boolean gives three states: true, false, or null when the key is absent.
     */
    @SerializedName("hearingAssistancePrompt")
    private val isHearingAssistancePromptShown: Boolean? = null

    @SerializedName("hearingAssistanceRequired")
    val isHearingAssistanceRequired: Boolean? = null

    /**
     * Order-sensitive list; equals compares it element by element through ArrayList equality.
     */
    @SerializedName("messages")
    private val messages: ArrayList<String>? = null

    @SerializedName("plasmaEligibilityDate")
    val plasmaEligibilityDate: String? = null

    @SerializedName("wbEligibilityDate")
    val wbEligibilityDate: String? = null

    /**
     * Preferred name wins over first name, and an empty string counts as missing; for example
     * preferredName "" with firstName "Sam" gives "Sam", and both null gives "".
     */
    val theUserFirstName: String get() {
        if (!preferredName.isNullOrEmpty())
            return preferredName

        if (!firstName.isNullOrEmpty())
            return firstName

        return ""
    }

    /**
     * Substring match, case-sensitive, so any type id containing THERAPEUTIC counts, such as
     * "THERAPEUTIC_X"; a null id gives false through the elvis fallback.
     */
    val isTherapeuticDonor: Boolean get() {
        return donorDonationTypeID?.contains("THERAPEUTIC") ?: false
    }

    /**
     * Unlike isTherapeuticDonor this needs an exact, case-sensitive match; the nullable String?
     * equals extension returns false for a null id instead of throwing.
     */
    val isPlateletDonor: Boolean
        get() = donorDonationTypeID.equals("PLATELETS")

    /**
     * Two instances are equal only when all 28 fields match by value, which lets them serve as
     * keys in hash-based collections together with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is UserInfoModel) return false

        // other is already smart-cast to UserInfoModel here, so that only gives it a shorter name.
        val that = other

        // Each check has the same shape: if this side is non-null compare values, otherwise
        // require the other side to be null as well, so null equals null and null never equals a
        // value.
        if (if (preferredName != null) preferredName != that.preferredName else that.preferredName != null)
            return false
        if (if (firstName != null) firstName != that.firstName else that.firstName != null) return false
        if (if (lastName != null) lastName != that.lastName else that.lastName != null) return false
        if (if (dateOfBirth != null) dateOfBirth != that.dateOfBirth else that.dateOfBirth != null)
            return false
        if (if (email != null) email != that.email else that.email != null) return false
        if (if (donorId != null) donorId != that.donorId else that.donorId != null) return false
        if (if (phoneNumber != null) phoneNumber != that.phoneNumber else that.phoneNumber != null)
            return false
        if (if (bloodType != null) bloodType != that.bloodType else that.bloodType != null)
            return false
        if (if (donorDonationTypeID != null)
                donorDonationTypeID != that.donorDonationTypeID
            else
                that.donorDonationTypeID != null
        ) return false
        if (if (donorInformationId != null)
                donorInformationId != that.donorInformationId
            else
                that.donorInformationId != null
        ) return false
        if (if (webSessionId != null) webSessionId != that.webSessionId else that.webSessionId != null)
            return false
        if (if (nextAppointmentAddress != null)
                nextAppointmentAddress != that.nextAppointmentAddress
            else
                that.nextAppointmentAddress != null
        ) return false
        if (if (lastDonationDate != null)
                lastDonationDate != that.lastDonationDate
            else
                that.lastDonationDate != null
        ) return false
        if (if (nextEligibleDateIfNoFutureAppts != null)
                nextEligibleDateIfNoFutureAppts != that.nextEligibleDateIfNoFutureAppts
            else
                that.nextEligibleDateIfNoFutureAppts != null
        ) return false
        if (if (nextApptDonationSiteName != null)
                nextApptDonationSiteName != that.nextApptDonationSiteName
            else
                that.nextApptDonationSiteName != null
        ) return false
        // Primitive Int compared directly; no null case to handle.
        if (donationCount != that.donationCount) return false
        if (if (nextAppointmentDate != null)
                nextAppointmentDate != that.nextAppointmentDate
            else
                that.nextAppointmentDate != null
        ) return false
        if (if (defaultDonationSiteId != null)
                defaultDonationSiteId != that.defaultDonationSiteId
            else
                that.defaultDonationSiteId != null
        ) return false
        if (if (nextAppointmentId != null)
                nextAppointmentId != that.nextAppointmentId
            else
                that.nextAppointmentId != null
        ) return false
        if (if (bloodTypeLink != null) bloodTypeLink != that.bloodTypeLink else that.bloodTypeLink != null)
            return false
        if (if (teamRedGroupId != null) teamRedGroupId != that.teamRedGroupId else that.teamRedGroupId != null)
            return false
        if (if (donorCardFirstName != null)
                donorCardFirstName != that.donorCardFirstName
            else
                that.donorCardFirstName != null
        ) return false
        if (if (donorCardLastName != null)
                donorCardLastName != that.donorCardLastName
            else
                that.donorCardLastName != null
        ) return false
        // Boolean? compares by value, so null versus false counts as a difference.
        if (if (isHearingAssistancePromptShown != null)
                isHearingAssistancePromptShown != that.isHearingAssistancePromptShown
            else
                that.isHearingAssistancePromptShown != null
        ) return false
        if (if (isHearingAssistanceRequired != null)
                isHearingAssistanceRequired != that.isHearingAssistanceRequired
            else
                that.isHearingAssistanceRequired != null
        ) return false
        // Uses ArrayList equality, so the same strings in a different order make the objects
        // unequal.
        if (if (messages != null) messages != that.messages else that.messages != null)
            return false
        if (if (plasmaEligibilityDate != null)
                plasmaEligibilityDate != that.plasmaEligibilityDate
            else
                that.plasmaEligibilityDate != null
        ) return false
        // The last field returns its comparison directly instead of returning false on mismatch
        // and true after it.
        return if (wbEligibilityDate !=
            null
        )
            wbEligibilityDate == that.wbEligibilityDate
        else
            that.wbEligibilityDate == null
    }

    /**
     * Builds the usual 31-multiplier hash over the same fields, in the same order, that equals
     * compares, so equal objects always get equal hashes; Int overflow wraps silently in Kotlin.
     */
    override fun hashCode(): Int {
        // A null field adds 0; for example preferredName and firstName both null leave result at
        // 0, and lastName "A" then gives 31 * 0 + 65 = 65.
        var result = if (preferredName != null) preferredName.hashCode() else 0
        result = 31 * result + if (firstName != null) firstName.hashCode() else 0
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (dateOfBirth?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (donorId?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        result = 31 * result + (bloodType?.hashCode() ?: 0)
        result = 31 * result + (donorDonationTypeID?.hashCode() ?: 0)
        result = 31 * result + (donorInformationId?.hashCode() ?: 0)
        result = 31 * result + (webSessionId?.hashCode() ?: 0)
        result = 31 * result + (nextAppointmentAddress?.hashCode() ?: 0)
        result = 31 * result + (lastDonationDate?.hashCode() ?: 0)
        result = 31 * result + (nextEligibleDateIfNoFutureAppts?.hashCode() ?: 0)
        result = 31 * result + (nextApptDonationSiteName?.hashCode() ?: 0)
        // The Int is added as is, since an Int's hash is its own value.
        result = 31 * result + donationCount
        result = 31 * result + (nextAppointmentDate?.hashCode() ?: 0)
        result = 31 * result + (defaultDonationSiteId?.hashCode() ?: 0)
        result = 31 * result + (nextAppointmentId?.hashCode() ?: 0)
        result = 31 * result + (bloodTypeLink?.hashCode() ?: 0)
        result = 31 * result + (teamRedGroupId?.hashCode() ?: 0)
        result = 31 * result + (donorCardFirstName?.hashCode() ?: 0)
        result = 31 * result + (donorCardLastName?.hashCode() ?: 0)
        result = 31 * result + (isHearingAssistancePromptShown?.hashCode() ?: 0)
        result = 31 * result + (isHearingAssistanceRequired?.hashCode() ?: 0)
        // The list hash depends on element order, matching the order-sensitive list check in
        // equals.
        result = 31 * result + (messages?.hashCode() ?: 0)
        result = 31 * result + (plasmaEligibilityDate?.hashCode() ?: 0)
        result = 31 * result + (wbEligibilityDate?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every field, private ones included, by string concatenation, so a null field shows as
     * the text null and an empty string shows as nothing after the equals sign.
     */
    override fun toString(): String {
        return "UserInfoModel(" +
                "preferredName=" + preferredName +
                ", firstName=" + firstName +
                ", lastName=" + lastName +
                ", dateOfBirth=" + dateOfBirth +
                ", email=" + email +
                ", donorId=" + donorId +
                ", phoneNumber=" + phoneNumber +
                ", bloodType=" + bloodType +
                ", donorDonationTypeID=" + donorDonationTypeID +
                ", donorInformationId=" + donorInformationId +
                ", webSessionId=" + webSessionId +
                ", nextAppointmentAddress=" + nextAppointmentAddress +
                ", lastDonationDate=" + lastDonationDate +
                ", nextEligibleDateIfNoFutureAppts=" + nextEligibleDateIfNoFutureAppts +
                ", nextApptDonationSiteName=" + nextApptDonationSiteName +
                ", donationCount=" + donationCount +
                ", nextAppointmentDate=" + nextAppointmentDate +
                ", defaultDonationSiteId=" + defaultDonationSiteId +
                ", nextAppointmentId=" + nextAppointmentId +
                ", bloodTypeLink=" + bloodTypeLink +
                ", teamRedGroupId=" + teamRedGroupId +
                ", donorCardFirstName=" + donorCardFirstName +
                ", donorCardLastName=" + donorCardLastName +
                ", isHearingAssistancePromptShown=" + isHearingAssistancePromptShown +
                ", isHearingAssistanceRequired=" + isHearingAssistanceRequired +
                ", messages=" + messages +
                ", plasmaEligibilityDate=" + plasmaEligibilityDate +
                ", wbEligibilityDate=" + wbEligibilityDate +
                ")"
    }
}
