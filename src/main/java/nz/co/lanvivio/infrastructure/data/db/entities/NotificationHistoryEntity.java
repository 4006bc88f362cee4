/*
 * Holds one notification history record as a DBFlow BaseModel with plain getters and setters, and
 * builds such records from the network-layer NotificationHistoryModel. mapFromNetwork is the only
 * logic. It copies each network field across one to one, stores the id getters' values in GUID
 * fields, and turns null milestone image URLs into empty strings.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.NotificationHistoryModel;

/**
 * The fields are package-private, so code in the same package can read and write them without
 * going through the accessors.
 */
public class NotificationHistoryEntity extends BaseModel {

    String notificationCentreGUID;

    String title;
    String text;
    String notificationDate;
    /**
     * notificationTypeId and viewed are boxed types and can hold null, so unboxing them into int
     * or boolean needs a null check first.
     */
    Integer notificationTypeId;
    String appNavigateTo;
    String webNavigateTo;
    Boolean viewed;
    String appointmentGUID;
    String donationSiteGUID;
    String milestoneImageUrl;
    String milestoneThumbnailUrl;

    public String getNotificationCentreGUID() {
        return notificationCentreGUID;
    }

    public void setNotificationCentreGUID(String notificationCentreGUID) {
        this.notificationCentreGUID = notificationCentreGUID;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public Integer getNotificationTypeId() {
        return notificationTypeId;
    }

    public void setNotificationTypeId(Integer notificationTypeId) {
        this.notificationTypeId = notificationTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAppNavigateTo() {
        return appNavigateTo;
    }

    public void setAppNavigateTo(String appNavigateTo) {
        this.appNavigateTo = appNavigateTo;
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

    public Boolean getViewed() {
        return viewed;
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public String getWebNavigateTo() {
        return webNavigateTo;
    }

    public void setWebNavigateTo(String webNavigateTo) {
        this.webNavigateTo = webNavigateTo;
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

    /**
     * Builds a new entity from a network model; a null argument throws NullPointerException at the
     * first getter call. The first ten fields are copied exactly as returned, nulls included. The
     * values of getNotificationCentreId, getAppointmentId and getDonationSiteId land in the
     * matching GUID fields.
     */
    public static NotificationHistoryEntity mapFromNetwork(NotificationHistoryModel notificationHistoryModel){
        NotificationHistoryEntity notificationHistoryEntity = new NotificationHistoryEntity();
        notificationHistoryEntity.setNotificationCentreGUID(notificationHistoryModel.getNotificationCentreId());
        notificationHistoryEntity.setAppNavigateTo(notificationHistoryModel.getAppNavigateTo());
        notificationHistoryEntity.setAppointmentGUID(notificationHistoryModel.getAppointmentId());
        notificationHistoryEntity.setDonationSiteGUID(notificationHistoryModel.getDonationSiteId());
        notificationHistoryEntity.setNotificationTypeId(notificationHistoryModel.getNotificationTypeId());
        notificationHistoryEntity.setText(notificationHistoryModel.getText());
        notificationHistoryEntity.setTitle(notificationHistoryModel.getTitle());
        notificationHistoryEntity.setViewed(notificationHistoryModel.getViewed());
        notificationHistoryEntity.setWebNavigateTo(notificationHistoryModel.getWebNavigateTo());
        notificationHistoryEntity.setNotificationDate(notificationHistoryModel.getNotificationDate());

        // Only the two milestone URLs get a fallback. A null from the network becomes an empty
        // string, so for a notification with no milestone both getters return empty strings rather
        // than null afterwards. A non-null value is copied unchanged.
        if (notificationHistoryModel.getMilestoneImageUrl() != null) {
            notificationHistoryEntity.setMilestoneImageUrl(notificationHistoryModel.getMilestoneImageUrl());
        } else {
            notificationHistoryEntity.setMilestoneImageUrl("");
        }
        if (notificationHistoryModel.getMilestoneThumbnailUrl() != null) {
            notificationHistoryEntity.setMilestoneThumbnailUrl(notificationHistoryModel.getMilestoneThumbnailUrl());
        } else {
            notificationHistoryEntity.setMilestoneThumbnailUrl("");
        }
        // The entity is returned without being saved; nothing in this method writes it to the
        // database.
        return notificationHistoryEntity;
    }
}
