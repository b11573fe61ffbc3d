package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Holds one leave request row with String ids, names, dates and reason, an int status and reviewer
 * fields. It implements Serializable so rows can be passed whole, and no serialVersionUID is
 * declared. Setters store values as given, with no checks.
 */
public class LeaveListEntity implements Serializable {
    private String id;
    private String studentId;
    private String studentName;
    private String className;
    /**
     * beginDate and endDate are independent Strings, so nothing here ensures the begin date is not
     * after the end date.
     */
    private String beginDate;
    private String endDate;
    private String vacateReason;
    /**
     * A plain int with no constants or range check, defaulting to 0 when never set.
     */
    private int status;
    private String auditorName;
    /**
     * auditorName and auditorReviews may stay null while no reviewer data has been set.
     */
    private String auditorReviews;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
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

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getVacateReason() {
        return vacateReason;
    }

    public void setVacateReason(String vacateReason) {
        this.vacateReason = vacateReason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuditorName() {
        return auditorName;
    }

    public void setAuditorName(String auditorName) {
        this.auditorName = auditorName;
    }

    public String getAuditorReviews() {
        return auditorReviews;
    }

    public void setAuditorReviews(String auditorReviews) {
        this.auditorReviews = auditorReviews;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
