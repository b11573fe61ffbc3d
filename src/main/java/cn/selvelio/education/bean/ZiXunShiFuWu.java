/*
 * Holds one ZiXunShiFuWu listing: an id, a project name, a price, a duration, and the consultant's
 * name, head image and qualification. It is Serializable, and ZiXunFuWuInfo extends it, so any
 * field added here also appears in that class and is serialized with it.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class ZiXunShiFuWu implements Serializable {
    private String id;
    private String projectName;
    /**
     * A double, so a price like 99.9 is held approximately; format it with fixed decimals before
     * display.
     */
    private double price;
    /**
     * An int with no unit stated in this class; it reads as 0 when unset.
     */
    private int duration;
    private String consultantName;
    private String headImageName;
    private String qualification;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }
}
