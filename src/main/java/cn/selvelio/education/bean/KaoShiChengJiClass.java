package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Holds one row of class-level figures for an exam and subject: ids, names, a date String, two
 * double scores and three int counts. Every figure is stored as set and none is computed here, so
 * the class makes no link between the counts and the scores. It implements Serializable without a
 * serialVersionUID, so the computed one changes whenever the field list changes.
 */
public class KaoShiChengJiClass implements Serializable {
    private String examinationId;
    private String examinationName;
    private String classId;
    private String className;
    private String subjectId;
    private String subjectName;
    /**
     * dateTime is a raw String, so sorting rows by time needs parsing.
     */
    private String dateTime;
    /**
     * maxScore and avgScore are independent doubles; nothing here recomputes avgScore or checks
     * that it does not exceed maxScore.
     */
    private double maxScore;
    private double avgScore;
    /**
     * Counts are ints that default to 0 and have no range check, so a negative value is kept as
     * given.
     */
    private int countMaxScore;
    private int countAvgScore;
    /**
     * failCount is not derived from any score field here.
     */
    private int failCount;

    public String getExaminationId() {
        return examinationId;
    }

    public void setExaminationId(String examinationId) {
        this.examinationId = examinationId;
    }

    public String getExaminationName() {
        return examinationName;
    }

    public void setExaminationName(String examinationName) {
        this.examinationName = examinationName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }

    public double getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(double avgScore) {
        this.avgScore = avgScore;
    }

    public int getCountMaxScore() {
        return countMaxScore;
    }

    public void setCountMaxScore(int countMaxScore) {
        this.countMaxScore = countMaxScore;
    }

    public int getCountAvgScore() {
        return countAvgScore;
    }

    public void setCountAvgScore(int countAvgScore) {
        this.countAvgScore = countAvgScore;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }
}
