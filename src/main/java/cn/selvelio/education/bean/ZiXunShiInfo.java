/*
 * Holds a ZiXunShiInfo profile: ids, a name, a head image, qualification and education texts, an
 * introduction, three int counts, a service time as text and two lists of strings. The properties
 * are plain, and each setter stores its argument without checks. Unlike ZiXunShiFuWu, it does not
 * implement Serializable.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class ZiXunShiInfo {
    private String id;
    /**
     * Kept apart from id, and nothing here requires the two to match or to differ.
     */
    private String creatorId;
    private String name;
    private String headImageName;
    private String qualification;
    /**
     * education and educationalBackground are two independent strings; setting one leaves the
     * other untouched.
     */
    private String education;
    private String educationalBackground;
    private String introduce;
    /**
     * employmentYears, serviceNumber and orderNumber are set directly, are not derived from any
     * other field, and read as 0 when unset.
     */
    private int employmentYears;
    private int serviceNumber;
    private int orderNumber;
    /**
     * Kept as text, so no time parsing or range check happens here.
     */
    private String serviceTime;
    /**
     * Both lists are null until set, so code that iterates them must check for null. Each setter
     * stores the caller's list itself, so later changes to that list show through the getter.
     */
    private List<String> beGoodAtList;
    private List<String> trainingBackgroundList;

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

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getEducationalBackground() {
        return educationalBackground;
    }

    public void setEducationalBackground(String educationalBackground) {
        this.educationalBackground = educationalBackground;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getEmploymentYears() {
        return employmentYears;
    }

    public void setEmploymentYears(int employmentYears) {
        this.employmentYears = employmentYears;
    }

    public int getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(int serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public List<String> getBeGoodAtList() {
        return beGoodAtList;
    }

    public void setBeGoodAtList(List<String> beGoodAtList) {
        this.beGoodAtList = beGoodAtList;
    }

    public List<String> getTrainingBackgroundList() {
        return trainingBackgroundList;
    }

    public void setTrainingBackgroundList(List<String> trainingBackgroundList) {
        this.trainingBackgroundList = trainingBackgroundList;
    }
}
