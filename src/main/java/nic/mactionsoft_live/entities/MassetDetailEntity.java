package nic.mactionsoft_live.entities;

/** One downloaded row: a work, an asset of a work or a stage of a work, with the fields of its kind. */
public class MassetDetailEntity {
    private String workCode;
    private String workName;
    private Integer planUnitCode;
    private String planYear;
    private String assetCode;
    private String assetName;
    private String stageCode;
    private String stageName;

    public String getWorkCode() {
        return workCode;
    }

    public String getWorkName() {
        return workName;
    }

    public Integer getPlanUnitCode() {
        return planUnitCode;
    }

    public String getPlanYear() {
        return planYear;
    }

    public String getAssetCode() {
        return assetCode;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getStageCode() {
        return stageCode;
    }

    public String getStageName() {
        return stageName;
    }
}
