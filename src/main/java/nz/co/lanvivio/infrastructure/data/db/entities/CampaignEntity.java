/*
 * Stores one campaign as a DBFlow model whose seven fields are copied from the network
 * CampaignModel. mapFromNetwork builds a new entity and sets each field from the matching getter
 * through the setters, with the campaign id becoming campaignGUID. Nothing in this class checks or
 * defaults any value. Persistence itself is left to the BaseModel machinery.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.CampaignModel;

public final class CampaignEntity extends BaseModel {
    /**
     * Filled from the network model's campaign id.
     */
    String campaignGUID;

    String campaignTitle;

    boolean campaignStatus;

    /**
     * Copied as given from the model's order value.
     */
    int campaignOrder;

    /**
     * Holds the campaign's image URL as received from the network.
     */
    String campaignPath;

    String campaignSubtitle;

    String campaignUrl;

    // Gets and sets

    public String getCampaignGUID() {
        return campaignGUID;
    }

    public void setCampaignGUID(String campaignGUID) {
        this.campaignGUID = campaignGUID;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public void setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
    }

    public boolean isCampaignStatus() {
        return campaignStatus;
    }

    public void setCampaignStatus(boolean campaignStatus) {
        this.campaignStatus = campaignStatus;
    }

    public int getCampaignOrder() {
        return campaignOrder;
    }

    public void setCampaignOrder(int campaignOrder) {
        this.campaignOrder = campaignOrder;
    }

    public String getCampaignPath() {
        return campaignPath;
    }

    public void setCampaignPath(String campaignPath) {
        this.campaignPath = campaignPath;
    }

    public String getCampaignSubtitle() {
        return campaignSubtitle;
    }

    public void setCampaignSubtitle(String campaignSubtitle) {
        this.campaignSubtitle = campaignSubtitle;
    }

    public String getCampaignUrl() {
        return campaignUrl;
    }

    public void setCampaignUrl(String campaignUrl) {
        this.campaignUrl = campaignUrl;
    }

    /**
     * Every field is copied unchanged, so null strings from the model stay null, and a null model
     * throws on the first getter.
     */
    public static CampaignEntity mapFromNetwork(CampaignModel model, Context context) {
        CampaignEntity entity = new CampaignEntity();
        entity.setCampaignGUID(model.getCampaignId());
        entity.setCampaignOrder(model.getCampaignOrder());
        entity.setCampaignStatus(model.getCampaignStatus());
        entity.setCampaignSubtitle(model.getCampaignSubtitle());
        entity.setCampaignTitle(model.getCampaignTitle());
        entity.setCampaignUrl(model.getCampaignUrl());

        // The image URL is stored without change in campaignPath, with nothing downloaded or
        // rewritten.
        String imagePath = model.getCampaignImageUrl();
        entity.setCampaignPath(imagePath);

        return entity;
    }
}
