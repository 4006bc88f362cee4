/*
 * Stores one entry of a donor's past donations as a DBFlow model. mapFromNetwork fills a new
 * entity from a network response, and callers read it back through the getters. Every field is a
 * package-private String, and each value is kept as text exactly as the response gave it.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.DonationHistoryResponseModel;

/**
 * One past donation, keyed by donationHistoryGUID.
 */
public final class DonationHistoryEntity extends BaseModel {
    String donationHistoryGUID;

    String donationSiteName;

    /**
     * Kept as the response's text. Nothing here parses or checks the date, so its format is
     * whatever the server sent.
     */
    String donationDate;

    String address1;

    String address2;

    String suburb;

    String city;

    /**
     * A free-text value, not an enum, so a new donation type from the server needs no change in
     * this class.
     */
    String donationType;

    // Gets and sets

    public String getDonationHistoryGUID() {
        return donationHistoryGUID;
    }

    public void setDonationHistoryGUID(String donationHistoryGUID) {
        this.donationHistoryGUID = donationHistoryGUID;
    }

    public String getDonationSiteName() {
        return donationSiteName;
    }

    public void setDonationSiteName(String donationSiteName) {
        this.donationSiteName = donationSiteName;
    }

    public String getDonationDate() {
        return donationDate;
    }

    public void setDonationDate(String donationDate) {
        this.donationDate = donationDate;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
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

    /**
     * Copies the network fields across as they are; donationHistoryId becomes the key.
     */
    public static DonationHistoryEntity mapFromNetwork(DonationHistoryResponseModel model) {
        // Each call builds a new entity. No stored row is looked up or merged, and a null field in
        // the model stays null here.
        DonationHistoryEntity entity = new DonationHistoryEntity();
        entity.setDonationHistoryGUID(model.getDonationHistoryId());
        entity.setDonationSiteName(model.getDonationSiteName());
        entity.setDonationDate(model.getDonationDate());
        entity.setAddress1(model.getAddress1());
        entity.setAddress2(model.getAddress2());
        entity.setSuburb(model.getSuburb());
        entity.setCity(model.getCity());
        entity.setDonationType(model.getDonationType());
        return entity;
    }
}
