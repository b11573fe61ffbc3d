/*
 * Serializable teacher record: contact and card details, a teacher type and a position (each as a
 * code plus a display name), school, grade and class ids with their names, and an int status.
 * TeacherClass extends this class to show the class name in a bottom sheet, so changes here also
 * reach that subclass.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * TeacherClass inherits Serializable from this class, so a non-serializable field added here would
 * break serializing both classes.
 */
public class TeacherInfo implements Serializable {
    private String id;
    private String name;
    private String tel;
    private String cardNumber;
    private String placketNo;
    /**
     * teacherType and teacherTypeName are stored separately; setting one never updates the other.
     */
    private String teacherType;
    private String teacherTypeName;
    /**
     * teacherPosition and teacherPositionName work the same way: the code and display name stay in
     * step only if whoever sets them keeps them so.
     */
    private String teacherPosition;
    private String teacherPositionName;
    /**
     * schoolId, gradeId and classId are plain strings with their names alongside. Nothing checks
     * that an id matches its name or that the class belongs to the grade.
     */
    private String schoolId;
    private String schoolName;
    private String gradeId;
    private String gradeName;
    private String classId;
    private String className;
    /**
     * classNameNotStr is a second class-name string beside className; TeacherClass reads only
     * className for its label.
     */
    private String classNameNotStr;
    /**
     * status reads 0 until set; no codes for it are defined here.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPlacketNo() {
        return placketNo;
    }

    public void setPlacketNo(String placketNo) {
        this.placketNo = placketNo;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public String getTeacherTypeName() {
        return teacherTypeName;
    }

    public void setTeacherTypeName(String teacherTypeName) {
        this.teacherTypeName = teacherTypeName;
    }

    public String getTeacherPosition() {
        return teacherPosition;
    }

    public void setTeacherPosition(String teacherPosition) {
        this.teacherPosition = teacherPosition;
    }

    public String getTeacherPositionName() {
        return teacherPositionName;
    }

    public void setTeacherPositionName(String teacherPositionName) {
        this.teacherPositionName = teacherPositionName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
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

    public String getClassNameNotStr() {
        return classNameNotStr;
    }

    public void setClassNameNotStr(String classNameNotStr) {
        this.classNameNotStr = classNameNotStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
