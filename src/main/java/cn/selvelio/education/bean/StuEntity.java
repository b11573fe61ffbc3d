/*
 * Serializable student record with identity, school, grade and class, birth date, card and placket
 * numbers, parent contact and several int status fields. It also implements IBottomSheetViewData,
 * giving the student's name as its display text. Fields are set one at a time with no checks, so
 * an id and its matching name can disagree.
 */
package cn.selvelio.education.bean;

import cn.selvelio.education.ui.widget.bottomSheet.model.IBottomSheetViewData;

import java.io.Serializable;

/**
 * Because the class is Serializable, all fields are serialized; a field of a non-serializable type
 * would make serializing a StuEntity throw.
 */
public class StuEntity implements Serializable, IBottomSheetViewData {
    private String id;
    private String creatorId;
    private String name;
    /**
     * gender reads 0 until set, which is outside the noted codes, so display code must handle that
     * value.
     */
    private int gender;//1 女 2 男
    private String studentImage;
    private String cardNo;
    private String placketNo;
    /**
     * dateOfBirth is an unparsed string; nothing here derives an age from it or checks its format.
     */
    private String dateOfBirth;
    private String schoolId;
    private String schoolName;
    private String gradeId;
    private String gradeName;
    private String classId;
    private String className;
    /**
     * classNameNotStr is a second class-name string kept beside className; the two are set
     * separately, and neither is derived from the other.
     */
    private String classNameNotStr;
    private String parentContact;
    private int homeToSchoolDateNo;
    /**
     * faceRecognitionStatus reads 0 until set, so an unfilled record looks like the noted 0 state.
     */
    private int faceRecognitionStatus;//0 待完善 2 验证通过 3 验证未通过
    /**
     * isPayment defaults to 0, which differs from the one noted code, so a record never given this
     * value does not carry that state.
     */
    private int isPayment;//1 未缴费
    /**
     * remindStatus has no noted codes; it is stored as given and reads 0 until set.
     */
    private int remindStatus;

    /**
     * Returns name as the bottom-sheet text, so the label follows later setName calls and is null
     * if name was never set.
     */
    @Override
    public String getBottomSheetViewText() {
        return name;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getPlacketNo() {
        return placketNo;
    }

    public void setPlacketNo(String placketNo) {
        this.placketNo = placketNo;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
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

    public String getParentContact() {
        return parentContact;
    }

    public void setParentContact(String parentContact) {
        this.parentContact = parentContact;
    }

    public int getHomeToSchoolDateNo() {
        return homeToSchoolDateNo;
    }

    public void setHomeToSchoolDateNo(int homeToSchoolDateNo) {
        this.homeToSchoolDateNo = homeToSchoolDateNo;
    }

    public int getFaceRecognitionStatus() {
        return faceRecognitionStatus;
    }

    public void setFaceRecognitionStatus(int faceRecognitionStatus) {
        this.faceRecognitionStatus = faceRecognitionStatus;
    }

    public int getIsPayment() {
        return isPayment;
    }

    public void setIsPayment(int isPayment) {
        this.isPayment = isPayment;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }
}
