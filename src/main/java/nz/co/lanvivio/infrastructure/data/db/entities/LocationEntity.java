package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

import nz.co.lanvivio.infrastructure.data.network.LocationModel;

/**
 * One donation site, keyed by siteGUID. Its AvailableDateEntity rows point back to it through
 * their siteGUID, and LocationEntity_Adapter saves and deletes them together with the site.
 */
public final class LocationEntity extends BaseModel {
    String siteGUID;

    /**
     * The network model keeps its site code private, so mapFromNetwork leaves this null.
     */
    String siteCode;

    String siteName;

    String city;

    String postCode;

    String address1;

    String address2;

    String suburb;

    String region;

    Integer regionOrder;

    double latitude;

    double longitude;

    String typeOfSite;

    String bloodDonationType;

    List<AvailableDateEntity> availableDateEntityList;

    // Gets and sets

    public String getSiteGUID() {
        return siteGUID;
    }

    public void setSiteGUID(String siteGUID) {
        this.siteGUID = siteGUID;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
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

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getRegionOrder() {
        return regionOrder;
    }

    public void setRegionOrder(Integer regionOrder) {
        this.regionOrder = regionOrder;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTypeOfSite() {
        return typeOfSite;
    }

    public void setTypeOfSite(String typeOfSite) {
        this.typeOfSite = typeOfSite;
    }

    public String getBloodDonationType() {
        return bloodDonationType;
    }

    public void setBloodDonationType(String bloodDonationType) {
        this.bloodDonationType = bloodDonationType;
    }

    /**
     * The stored dates of this site. While the list is null or empty it is read again from the
     * database, so dates saved after an earlier call still show up.
     */
    public List<AvailableDateEntity> getAvailableDateList() {
        if (availableDateEntityList == null || availableDateEntityList.isEmpty()) {
            availableDateEntityList = new Select()
                    .from(AvailableDateEntity.class)
                    .where(AvailableDateEntity_Table.siteGUID.eq(siteGUID))
                    .queryList();
        }
        return availableDateEntityList;
    }

    /**
     * Copies the site fields only. The available dates are mapped separately, with
     * AvailableDateEntity.mapFromNetwork.
     */
    public static LocationEntity mapFromNetwork(LocationModel model) {
        LocationEntity entity = new LocationEntity();
        entity.setSiteGUID(model.getSiteId());
        entity.setSiteName(model.getSiteName());
        entity.setCity(model.getCity());
        entity.setPostCode(model.getPostCode());
        entity.setAddress1(model.getAddress1());
        entity.setAddress2(model.getAddress2());
        entity.setSuburb(model.getSuburb());
        entity.setRegion(model.getRegion());
        entity.setRegionOrder(model.getRegionOrder());
        entity.setLatitude(model.getLatitude());
        entity.setLongitude(model.getLongitude());
        entity.setTypeOfSite(model.getTypeOfSite());
        entity.setBloodDonationType(model.getBloodDonationType());
        return entity;
    }
}
