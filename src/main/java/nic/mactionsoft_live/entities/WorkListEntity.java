/*
 * Carries the five columns getSavedWorkList reads for one saved record, in the constructor's
 * order: name, code, plan year, row id as text and image bytes. The fields are final, and the
 * image array is kept as given.
 */
package nic.mactionsoft_live.entities;

/** A saved work-progress record as the records list shows it; workPlaceCount is its row id. */
public class WorkListEntity {
    private final String workName;
    private final String workCode;
    private final String year;
    private final String workPlaceCount;
    private final byte[] img;

    public WorkListEntity(String workName, String workCode, String year, String workPlaceCount, byte[] img) {
        this.workName = workName;
        this.workCode = workCode;
        this.year = year;
        this.workPlaceCount = workPlaceCount;
        this.img = img;
    }

    public String getWorkName() {
        return workName;
    }

    public String getWorkCode() {
        return workCode;
    }

    public String getYear() {
        return year;
    }

    public String getWorkPlaceCount() {
        return workPlaceCount;
    }

    public byte[] getImg() {
        return img;
    }
}
