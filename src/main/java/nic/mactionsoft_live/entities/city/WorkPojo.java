package nic.mactionsoft_live.entities.city;

/** A work of a plan unit and year, as the activity picker lists it. */
public class WorkPojo {
    private String workCode;
    private String workName;
    private boolean selected;

    public String getWorkCode() {
        return workCode;
    }

    public String getWorkName() {
        return workName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
