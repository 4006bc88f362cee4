/*
 * Stores one available date of a site as a DBFlow model, linked to its LocationEntity through a
 * foreign-key container that carries the siteGUID. Network data enters through the two
 * mapFromNetwork methods. The list version walks the models in order and passes each one's
 * position to the single-model version, which fills the fields and supplies a fallback driveGUID.
 * The list version then attaches the same site to every entity.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;

import java.util.ArrayList;

import nz.co.lanvivio.infrastructure.data.network.AvailableDateModel;

public final class AvailableDateEntity extends BaseModel {
    /**
     * Auto-increment key written back by the adapter after insert; 0 means the row has not been
     * saved, and exists then returns false without querying.
     */
    long id;

    String driveGUID;

    String date;

    boolean isDeleted;

    /**
     * Holds the site's key; after a cursor load it has only siteGUID, and getLocationEntity loads
     * the full LocationEntity from it.
     */
    ForeignKeyContainer<LocationEntity> locationEntityContainer;

    // Gets and sets

    public String getDriveGUID() {
        return driveGUID;
    }

    public void setDriveGUID(String driveGUID) {
        this.driveGUID = driveGUID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public LocationEntity getLocationEntity() {
        // Returns null when no site was set and the stored row had no siteGUID.
        return locationEntityContainer == null ? null : locationEntityContainer.load();
    }

    public void setLocationEntity(LocationEntity locationEntity) {
        // Each call replaces the container; the siteGUID stored here is the value the adapter
        // binds into the siteGUID column, and a null locationEntity throws on getSiteGUID.
        this.locationEntityContainer = new ForeignKeyContainer<LocationEntity>(LocationEntity.class);
        this.locationEntityContainer.setModel(locationEntity);
        this.locationEntityContainer.put(LocationEntity_Table.siteGUID, locationEntity.getSiteGUID());
    }

    public static AvailableDateEntity mapFromNetwork(AvailableDateModel model, String siteId, Integer index) {
        AvailableDateEntity entity = new AvailableDateEntity();
        entity.setDate(model.getDate());
        entity.setDeleted(model.isDeleted());
        // A missing or zero drive id is replaced by the site id plus the position in the list
        String guid = model.getDriveId();
        if (guid == null) {
            guid = siteId + index.toString();
        } else if (guid.equals("0")) {
            guid = siteId + index.toString();
        }
        entity.setDriveGUID(guid);
        return entity;
    }

    public static ArrayList<AvailableDateEntity> mapFromNetwork(ArrayList<AvailableDateModel> models, LocationEntity siteEntity) {
        ArrayList<AvailableDateEntity> results = new ArrayList<>();
        // Positions start at 0, so the first model's fallback id is the site's GUID followed by
        // "0".
        Integer index = 0;
        for (AvailableDateModel model : models) {
            AvailableDateEntity entity = AvailableDateEntity.mapFromNetwork(model, siteEntity.getSiteGUID(), index);
            entity.setLocationEntity(siteEntity);
            results.add(entity);
            index += 1;
        }
        return results;
    }

}
