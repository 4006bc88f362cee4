/*
 * Holds one stored appointment row and builds it from a ReserveConfirmResponseModel.
 * mapFromNetwork copies each response value into a new instance through the setters.
 * AppointmentDetailsEntity_Adapter then writes and reads the package-private fields directly, not
 * through the accessors. Field names and types here must therefore stay in step with that adapter
 * and with AppointmentDetailsEntity_Table.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.ReserveConfirmResponseModel;

/**
 * Fields carry no access modifier so the generated adapter in the same package can read and assign
 * them directly.
 */
public final class AppointmentDetailsEntity extends BaseModel {

    /**
     * A primitive, so it is false until set, and the adapter always stores it as 1 or 0, never as
     * NULL.
     */
    boolean canReschedule;

    String appointmentGUID;

    String donationSiteGUID;

    /**
     * The table declares this column NOT NULL, so an entity saved with this left null fails on
     * insert.
     */
    Integer donationSiteId;

    String appointmentDateTime;

    String donationSiteName;

    String typeOfSite;

    String addressLine1;

    String addressLine2;

    String suburb;

    String city;

    String donationType;

    /**
     * Boxed, so null is a third state beside true and false; the adapter turns a non-null value
     * into an Integer through the Boolean type converter.
     */
    Boolean reservedOnly;

    String phoneNumber;

    /**
     * Stored in a REAL column together with longitude; a null here is written as SQL NULL.
     */
    Double latitude;

    Double longitude;

    public void setDonationSiteId(Integer donationSiteId) {
        this.donationSiteId = donationSiteId;
    }

    public String getAppointmentGUID() {
        return appointmentGUID;
    }

    public void setAppointmentGUID(String appointmentGUID) {
        this.appointmentGUID = appointmentGUID;
    }

    public String getDonationSiteGUID() {
        return donationSiteGUID;
    }

    public void setDonationSiteGUID(String donationSiteGUID) {
        this.donationSiteGUID = donationSiteGUID;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public void setAppointmentDateTime(String appointmentDateTime) {
        this.appointmentDateTime = appointmentDateTime;
    }

    public String getDonationSiteName() {
        return donationSiteName;
    }

    public void setDonationSiteName(String donationSiteName) {
        this.donationSiteName = donationSiteName;
    }

    public String getTypeOfSite() {
        return typeOfSite;
    }

    public void setTypeOfSite(String typeOfSite) {
        this.typeOfSite = typeOfSite;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDonationType() {
        return donationType;
    }

    public void setDonationType(String donationType) {
        this.donationType = donationType;
    }

    public Boolean getReservedOnly() {
        return reservedOnly;
    }

    public void setReservedOnly(Boolean reservedOnly) {
        this.reservedOnly = reservedOnly;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isCanReschedule() {
        return canReschedule;
    }

    public void setCanReschedule(boolean canReschedule) {
        this.canReschedule = canReschedule;
    }

    /**
     * Builds a new, unsaved entity from the response; persisting it is left to the caller. A null
     * response throws NullPointerException at the first getter call.
     */
    public static AppointmentDetailsEntity mapFromNetwork(ReserveConfirmResponseModel response) {

        AppointmentDetailsEntity entity = new AppointmentDetailsEntity();
        // No response value is copied into donationSiteId; 0 satisfies that column's NOT NULL
        // constraint.
        entity.setDonationSiteId(0);
        entity.setAddressLine1(response.getAddressLine1());
        entity.setAddressLine2(response.getAddressLine2());
        entity.setAppointmentDateTime(response.getAppointmentDateTime());
        entity.setCity(response.getCity());
        entity.setLatitude(response.getLatitude());
        entity.setLongitude(response.getLongitude());
        // The response's getDonationSiteID feeds the GUID field, not donationSiteId; this column
        // is also NOT NULL, so a null from the response makes a later insert fail.
        entity.setDonationSiteGUID(response.getDonationSiteID());
        entity.setDonationType(response.getDonationType());
        entity.setPhoneNumber(response.getPhoneNumber());
        entity.setReservedOnly(response.getReserveOnly());
        entity.setSuburb(response.getSuburb());
        entity.setCanReschedule(response.getCanReschedule());
        entity.setTypeOfSite(response.getTypeOfSite());
        // The response's getAppointmentID becomes appointmentGUID, the table's primary key, which
        // exists and getPrimaryConditionClause match rows on alone.
        entity.setAppointmentGUID(response.getAppointmentID());
        entity.setDonationSiteName(response.getDonationSiteName());

        return entity;
    }
}
