/*
 * An entity with a single field, the GUID of a favourite site, persisted through
 * FavouriteLocationEntity_Adapter. It extends DBFlow's BaseModel, so it can save or delete itself.
 * The field is package-private so the adapter and container in this package read and write it
 * directly. The two factories differ only in where the id comes from.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.LocationModel;

public final class FavouriteLocationEntity extends BaseModel {

    String siteGUID;

    public String getSiteGUID() {
        return siteGUID;
    }

    public void setSiteGUID(String siteGUID) {
        this.siteGUID = siteGUID;
    }

    /**
     * Copies only the site id from the network LocationModel and drops every other location
     * detail. A null model throws a NullPointerException.
     */
    public static FavouriteLocationEntity mapFromNetwork(LocationModel model) {
        FavouriteLocationEntity favouriteLocationEntity = new FavouriteLocationEntity();
        favouriteLocationEntity.setSiteGUID(model.getSiteId());
        return favouriteLocationEntity;
    }

    /**
     * Wraps a bare site id string, with no lookup or validation.
     */
    public static FavouriteLocationEntity mapFromListOfSitedId(String sideId) {
        FavouriteLocationEntity favouriteLocationEntity = new FavouriteLocationEntity();
        favouriteLocationEntity.setSiteGUID(sideId);
        return favouriteLocationEntity;
    }
}
