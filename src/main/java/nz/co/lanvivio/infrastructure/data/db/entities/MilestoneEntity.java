/*
 * Turns a network milestone response into a row object for the local Milestones table and carries
 * its column values through plain getters and setters. mapFromNetwork is where values are
 * normalised. It fills defaults for missing selfie frame, description and date fields, turns the
 * free-form data payload into a JSON string with Gson, and stamps the position that the table
 * adapter uses as the primary key. Saving and loading come from the BaseModel superclass together
 * with the companion adapter, which reads and writes the package-private fields directly.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.MilestoneResponseModel;

public final class MilestoneEntity extends BaseModel {
    /**
     * Fallback stored as selfieFrameUrl when the response has no frame URL. It is read each time
     * mapFromNetwork runs, so the value it holds at that moment is the one saved.
     */
    public static String NON_EXISTENT_SELFIE_IDENTIFIER;

    String milestoneImageUrl;
    String milestoneThumbnailUrl;
    String selfieFrameUrl;
    String selfieFrameThumbnailUrl;
    String milestoneType;
    String title;
    String unlockedDescription;
    String lockedDescription;
    /**
     * Held as 1 or 0 rather than a boolean so it maps onto an INTEGER column. setIsAchieved(true)
     * stores 1, and getIsAchieved returns that raw int, not a boolean.
     */
    int isAchieved;
    String colour;
    String achievedDate;
    String lastModifiedDate;
    String data;
    /**
     * The table's only primary key, so two entities with the same position identify the same row.
     */
    int position;

    public MilestoneEntity() {
        super();
    }

    public String getMilestoneImageUrl() {
        return milestoneImageUrl;
    }

    public void setMilestoneImageUrl(String milestoneImageUrl) {
        this.milestoneImageUrl = milestoneImageUrl;
    }

    public String getMilestoneThumbnailUrl() {
        return milestoneThumbnailUrl;
    }

    public void setMilestoneThumbnailUrl(String milestoneThumbnailUrl) {
        this.milestoneThumbnailUrl = milestoneThumbnailUrl;
    }

    public String getSelfieFrameUrl() {
        return selfieFrameUrl;
    }

    public void setSelfieFrameUrl(String selfieFrameUrl) {
        this.selfieFrameUrl = selfieFrameUrl;
    }

    public String getSelfieFrameThumbnailUrl() {
        return selfieFrameThumbnailUrl;
    }

    public void setSelfieFrameThumbnailUrl(String selfieFrameThumbnailUrl) {
        this.selfieFrameThumbnailUrl = selfieFrameThumbnailUrl;
    }

    public String getMilestoneType() {
        return milestoneType;
    }

    public void setMilestoneType(String milestoneType) {
        this.milestoneType = milestoneType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnlockedDescription() {
        return unlockedDescription;
    }

    public void setUnlockedDescription(String unlockedDescription) {
        this.unlockedDescription = unlockedDescription;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public void setLockedDescription(String lockedDescription) {
        this.lockedDescription = lockedDescription;
    }

    public int getIsAchieved() {
        return isAchieved;
    }

    public void setIsAchieved(boolean achieved) {
        isAchieved = achieved ? 1 : 0;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public void setAchievedDate(String achievedDate) {
        this.achievedDate = achievedDate;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Builds a new unsaved entity. Nothing is written to the database here, and the position comes
     * entirely from the caller.
     */
    public static MilestoneEntity mapFromNetwork(MilestoneResponseModel responseModel, int position) {
        String selfieFrameUrl = NON_EXISTENT_SELFIE_IDENTIFIER;
        // Both null and "" fall back, so a response whose selfie frame URL is "" stores
        // NON_EXISTENT_SELFIE_IDENTIFIER instead.
        if (responseModel.getSelfieFrameUrl() != null && !responseModel.getSelfieFrameUrl().isEmpty()) {
            selfieFrameUrl = responseModel.getSelfieFrameUrl();
        }
        Gson gson = new Gson();

        final MilestoneEntity milestoneDb = new MilestoneEntity();
        milestoneDb.setMilestoneImageUrl(responseModel.getMilestoneImageUrl());
        milestoneDb.setMilestoneThumbnailUrl(responseModel.getMilestoneThumbnailUrl());
        milestoneDb.setSelfieFrameUrl(selfieFrameUrl);
        milestoneDb.setSelfieFrameThumbnailUrl(responseModel.getSelfieFrameThumbnailUrl());
        milestoneDb.setMilestoneType(responseModel.getMilestoneType());
        milestoneDb.setTitle(responseModel.getTitle());
        // Descriptions become "" when absent. The image and thumbnail URLs, the selfie frame
        // thumbnail URL, the type, the title and the colour pass through unchanged and may stay
        // null, which the adapter writes as SQL NULL.
        milestoneDb.setUnlockedDescription(responseModel.getUnlockedDescription() == null ? "" : responseModel.getUnlockedDescription());
        milestoneDb.setLockedDescription(responseModel.getLockedDescription() == null ? "" : responseModel.getLockedDescription());
        milestoneDb.setIsAchieved(responseModel.isAchieved());
        milestoneDb.setColour(responseModel.getColour());
        // TextUtils.isEmpty is true for both null and "", so this path never stores a null date.
        milestoneDb.setAchievedDate(TextUtils.isEmpty(responseModel.getAchievedDate()) ? "" : responseModel.getAchievedDate());
        milestoneDb.setLastModifiedDate(TextUtils.isEmpty(responseModel.getLastModifiedDate()) ? "" : responseModel.getLastModifiedDate());
        // Gson writes a null payload as the text "null", so data is never null after mapping.
        // Readers must parse this JSON string back into an object themselves.
        milestoneDb.setData(gson.toJson(responseModel.getData()));
        milestoneDb.setPosition(position);
        return milestoneDb;
    }
}
