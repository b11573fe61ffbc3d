package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Holds one per-student score row with String ids and names, a double score, an int type and a
 * date String. It implements Serializable so rows can be passed whole, and no serialVersionUID is
 * declared, so a change to the fields changes the one Java computes.
 */
public class KaoShiChengJi implements Serializable {
    private String examinationId;
    private String classId;
    /**
     * All ids are Strings, so matching two rows needs equals(), not ==.
     */
    private String subjectId;
    private String studentId;
    private String studentName;
    private String subjectName;
    private String gradeName;
    private String className;
    /**
     * A double keeps fractional scores such as 87.5 exactly, but totals of values like 0.1 can
     * pick up binary rounding error.
     */
    private double score;
    /**
     * Not computed from score in this class, so the two agree only if the caller sets both
     * consistently.
     */
    private int scoreType;//1 及格
    /**
     * Stored as a raw String with no format check.
     */
    private String strDate;

    public String getExaminationId() {
        return examinationId;
    }

    public void setExaminationId(String examinationId) {
        this.examinationId = examinationId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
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

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getScoreType() {
        return scoreType;
    }

    public void setScoreType(int scoreType) {
        this.scoreType = scoreType;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
