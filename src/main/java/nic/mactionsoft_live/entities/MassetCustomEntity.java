package nic.mactionsoft_live.entities;

import java.util.List;

/** The web service's answer to the work, asset and stage downloads and to the upload of a record. */
public class MassetCustomEntity {
    private String status;
    private String message;
    private String failure;
    private List<MassetDetailEntity> customeResponseTage;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getFailure() {
        return failure;
    }

    public List<MassetDetailEntity> getCustomeResponseTage() {
        return customeResponseTage;
    }
}
