/*
 * Stores one blood centre as a DBFlow model. mapFromNetwork copies each response field into a new
 * entity, and callers read the values back through the getters. sortOrder is the one non-text
 * field. Because it is a primitive int, it reads as 0 until it is set.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.OurBloodCentreResponseModel;

/**
 * One blood centre, keyed by donationSiteGUID and listed by sortOrder.
 */
public final class OurBloodCentreEntity extends BaseModel {
    String donationSiteGUID;

    String donorCentreName;

    String street1;

    String street2;

    String suburb;

    String city;

    /**
     * Held as text rather than a number, so leading zeros and spacing survive as the server sent
     * them.
     */
    String phoneNumber;

    /**
     * Stored as given; nothing here checks that it is a well-formed address.
     */
    String websiteURL;

    /**
     * An entity built without mapFromNetwork keeps the default 0. It therefore sorts ahead of any
     * centre with a positive order, and equal values have no defined order between them here.
     */
    int sortOrder;

    // Gets and sets

    public String getDonationSiteGUID() {
        return donationSiteGUID;
    }

    public void setDonationSiteGUID(String donationSiteGUID) {
        this.donationSiteGUID = donationSiteGUID;
    }

    public String getDonorCentreName() {
        return donorCentreName;
    }

    public void setDonorCentreName(String donorCentreName) {
        this.donorCentreName = donorCentreName;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Copies the network fields across as they are; donationSiteID becomes the key.
     */
    public static OurBloodCentreEntity mapFromNetwork(OurBloodCentreResponseModel model) {
        // Each call builds a new entity. No stored row is consulted, so an existing centre with
        // the same key is replaced only if the caller saves over it.
        OurBloodCentreEntity entity = new OurBloodCentreEntity();
        entity.setDonationSiteGUID(model.getDonationSiteID());
        entity.setDonorCentreName(model.getDonorCentreName());
        entity.setStreet1(model.getStreet1());
        entity.setStreet2(model.getStreet2());
        entity.setSuburb(model.getSuburb());
        entity.setCity(model.getCity());
        entity.setPhoneNumber(model.getPhoneNumber());
        entity.setWebsiteURL(model.getWebsiteURL());
        entity.setSortOrder(model.getSortOrder());
        return entity;
    }
}
