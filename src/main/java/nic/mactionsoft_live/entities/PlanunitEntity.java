package nic.mactionsoft_live.entities;

import java.util.List;

/** A plan unit of a user; the validation and login answers of the web service come in the same shape. */
public class PlanunitEntity {
    private String status;
    private String msg;
    private String enKey;
    private String userId;
    private List<PlanunitEntity> mPlanUnits;
    private Integer planUnitCode;
    private String planUnitName;
    private int retVal;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getEnKey() {
        return enKey;
    }

    public String getUserId() {
        return userId;
    }

    public List<PlanunitEntity> getmPlanUnits() {
        return mPlanUnits;
    }

    public Integer getPlanUnitCode() {
        return planUnitCode;
    }

    public void setPlanUnitCode(int planUnitCode) {
        this.planUnitCode = planUnitCode;
    }

    public String getPlanUnitName() {
        return planUnitName;
    }

    public void setPlanUnitName(String planUnitName) {
        this.planUnitName = planUnitName;
    }

    public void setRetVal(int retVal) {
        this.retVal = retVal;
    }

    /** The text a spinner shows for this plan unit. */
    @Override
    public String toString() {
        return planUnitName;
    }
}
