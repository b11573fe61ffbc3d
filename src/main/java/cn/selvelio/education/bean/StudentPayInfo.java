/*
 * Holds one student's payment choice: identity and display fields, a message string, a list of
 * StudentMeal entries, a chosen meal index, a price, a pay type code and a selected flag. Nothing
 * ties mealIndex to the list, or price to the chosen meal, so callers must keep them in step.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class StudentPayInfo {
    private String studentId;
    private String name;
    private int gender;//1 女
    private String className;
    private String schoolName;
    private String studentImage;
    private String msgInfo;
    private List<StudentMeal> setMealInfo;
    /**
     * mealIndex reads 0 until set, which points at the first StudentMeal when the list is
     * non-empty. If setMealInfo is null or empty, indexing the list with it throws.
     */
    private int mealIndex;
    private double price;
    /**
     * payType reads 0 until set, so an object never given a choice carries the first noted code.
     */
    private int payType;//0 微信 1 支付宝 2 小金库
    /**
     * selected starts false and is toggled in place on this object.
     */
    private boolean selected;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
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

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStudentImage() {
        return studentImage;
    }

    public void setStudentImage(String studentImage) {
        this.studentImage = studentImage;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public List<StudentMeal> getSetMealInfo() {
        return setMealInfo;
    }

    public void setSetMealInfo(List<StudentMeal> setMealInfo) {
        this.setMealInfo = setMealInfo;
    }

    public int getMealIndex() {
        return mealIndex;
    }

    public void setMealIndex(int mealIndex) {
        this.mealIndex = mealIndex;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
