/*
 * Holds one row of workdetailssavetable, as DataBaseHandler.getAllWorkDataToUpload reads it, in
 * final fields. SyncDataActivity passes the whole object to LoginActivity.PostData and keeps
 * tableID so that it can delete the row after an accepted upload.
 */
package nic.mactionsoft_live.entities;

/** A work-progress record saved on the device (a row of workdetailssavetable) waiting for its upload. */
public class SaveWorkDetailsEntity {
    /**
     * This is the row's id. Although the field is an Integer, getAllWorkDataToUpload always passes
     * the int it reads with getInt, so that path never gives null.
     */
    private final Integer tableID;
    private final String workCode;
    private final String locationCode;
    private final String stageCode;
    /**
     * These are the image bytes as the BLOB column held them; the array is kept as given, not
     * copied.
     */
    private final byte[] image;
    private final String mulGgeotag;
    private final String ipAddress;
    private final String imeiNumber;
    private final String remark;
    /**
     * Longitude comes before latitude here and in the constructor, the same order the query reads
     * its columns in.
     */
    private final double photoLongitude;
    private final double photoLatitude;
    private final double photoAccuracy;
    private final String captureTime;
    private final String uploadOrSyncTime;

    /**
     * The arguments are positional, in the column order of getAllWorkDataToUpload's SELECT.
     * Swapping two String arguments still compiles but mixes up the fields.
     */
    public SaveWorkDetailsEntity(Integer tableID, String workCode, String locationCode, String stageCode, byte[] image,
                                 String mulGgeotag, String ipAddress, String imeiNumber, String remark,
                                 double photoLongitude, double photoLatitude, double photoAccuracy,
                                 String captureTime, String uploadOrSyncTime) {
        this.tableID = tableID;
        this.workCode = workCode;
        this.locationCode = locationCode;
        this.stageCode = stageCode;
        this.image = image;
        this.mulGgeotag = mulGgeotag;
        this.ipAddress = ipAddress;
        this.imeiNumber = imeiNumber;
        this.remark = remark;
        this.photoLongitude = photoLongitude;
        this.photoLatitude = photoLatitude;
        this.photoAccuracy = photoAccuracy;
        this.captureTime = captureTime;
        this.uploadOrSyncTime = uploadOrSyncTime;
    }

    public Integer getTableID() {
        return tableID;
    }

    public String getWorkCode() {
        return workCode;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getStageCode() {
        return stageCode;
    }

    /**
     * This returns the stored array itself, so a change made by the caller also changes this
     * record.
     */
    public byte[] getImage() {
        return image;
    }

    public String getMulGgeotag() {
        return mulGgeotag;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getImeiNumber() {
        return imeiNumber;
    }

    public String getRemark() {
        return remark;
    }

    public double getPhotoLongitude() {
        return photoLongitude;
    }

    public double getPhotoLatitude() {
        return photoLatitude;
    }

    public double getPhotoAccuracy() {
        return photoAccuracy;
    }

    public String getCaptureTime() {
        return captureTime;
    }

    public String getUploadOrSyncTime() {
        return uploadOrSyncTime;
    }
}
