/*
 * Holds one XiaoSheYiChang record as plain mutable properties: two ids that name the creator and
 * the manager, a student's name and class, a floor set name, a face image path, a description, two
 * int status fields and a date as text. No method checks or links these values, and each setter
 * only stores its argument.
 */
package cn.selvelio.education.bean;

public class XiaoSheYiChang {
    private String id;
    /**
     * creatorId and manageId are kept apart, and nothing here requires them to match or to differ.
     */
    private String creatorId;
    private String manageId;
    private String studentName;
    private String className;
    private String floorSetName;
    private String facePath;
    /**
     * status and remindStatus are independent. Setting one never changes the other, and both read
     * as 0 until they are set.
     */
    private int status;
    private String descriptions;
    private int remindStatus;
    /**
     * The date is preformatted text, so no parsing or time zone applies in this class.
     */
    private String strDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getManageId() {
        return manageId;
    }

    public void setManageId(String manageId) {
        this.manageId = manageId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFloorSetName() {
        return floorSetName;
    }

    public void setFloorSetName(String floorSetName) {
        this.floorSetName = floorSetName;
    }

    public String getFacePath() {
        return facePath;
    }

    public void setFacePath(String facePath) {
        this.facePath = facePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
