package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.structure.BaseModel;

import nz.co.lanvivio.infrastructure.data.network.SelfieFrameResponseModel;

/**
 * The type Selfie frame entity.
 */
public final class SelfieFrameEntity extends BaseModel {
    /**
     * The Selfie frame url.
     */
    String selfieFrameUrl;

    /**
     * The Selfie frame thumbnail url.
     */
    String selfieFrameThumbnailUrl;

    /**
     * The Selfie frame title.
     */
    String selfieFrameTitle;

    /**
     * The Mime type.
     */
    String mimeType;

    /**
     * The Created date.
     */
    String createdDate;


    /**
     * The Last modified date.
     */
    String lastModifiedDate;

    /**
     * Gets selfie frame url.
     *
     * @return the selfie frame url
     */
    public String getSelfieFrameUrl() {
        return selfieFrameUrl;
    }

    /**
     * Sets selfie frame url.
     *
     * @param selfieFrameUrl the selfie frame url
     */
    public void setSelfieFrameUrl(String selfieFrameUrl) {
        // The URL is the primary key of the `SelfieFrames` table, so changing it on a saved entity
        // makes later saves and lookups address a different row.
        this.selfieFrameUrl = selfieFrameUrl;
    }

    /**
     * Gets selfie frame thumbnail url.
     *
     * @return the selfie frame thumbnail url
     */
    public String getSelfieFrameThumbnailUrl() {
        return selfieFrameThumbnailUrl;
    }

    /**
     * Sets selfie frame thumbnail url.
     *
     * @param selfieFrameThumbnailUrl the selfie frame thumbnail url
     */
    public void setSelfieFrameThumbnailUrl(String selfieFrameThumbnailUrl) {
        this.selfieFrameThumbnailUrl = selfieFrameThumbnailUrl;
    }

    /**
     * Gets selfie frame title.
     *
     * @return the selfie frame title
     */
    public String getSelfieFrameTitle() {
        return selfieFrameTitle;
    }

    /**
     * Sets selfie frame title.
     *
     * @param selfieFrameTitle the selfie frame title
     */
    public void setSelfieFrameTitle(String selfieFrameTitle) {
        this.selfieFrameTitle = selfieFrameTitle;
    }

    /**
     * Gets mime type.
     *
     * @return the mime type
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets mime type.
     *
     * @param mimeType the mime type
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Gets created date.
     *
     * @return the created date
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * Sets created date.
     *
     * @param createdDate the created date
     */
    public void setCreatedDate(String createdDate) {
        // Dates are kept as the raw strings given; nothing here parses them or checks their
        // format.
        this.createdDate = createdDate;
    }

    /**
     * Gets last modified date.
     *
     * @return the last modified date
     */
    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Sets last modified date.
     *
     * @param lastModifiedDate the last modified date
     */
    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Map from network selfie frame entity.
     *
     * @param src the src
     * @return the selfie frame entity
     */
    public static SelfieFrameEntity mapFromNetwork(SelfieFrameResponseModel src) {
        // Builds a new, unsaved entity and leaves persisting it to the caller. Throws
        // NullPointerException when src is null.
        SelfieFrameEntity dest = new SelfieFrameEntity();
        // Fields are copied as-is, nulls included. Two responses with the same frame URL map to
        // the same stored row.
        dest.setSelfieFrameUrl(src.getSelfieFrameUrl());
        dest.setSelfieFrameThumbnailUrl(src.getSelfieFrameThumbnailUrl());
        dest.setSelfieFrameTitle(src.getSelfieFrameTitle());
        dest.setMimeType(src.getMimeType());
        dest.setCreatedDate(src.getCreatedDate());
        dest.setLastModifiedDate(src.getLastModifiedDate());
        return dest;
    }
}
