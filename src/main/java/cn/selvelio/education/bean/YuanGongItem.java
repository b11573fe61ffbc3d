/*
 * Holds one YuanGongItem record as a flat set of mutable properties. It covers identity and
 * contact details, a canteen reference, employment dates, a face image with its status, and exam
 * status, time and report images. Dates stay as text and statuses as ints. No method relates the
 * fields, so every consistency rule between them has to be kept by whoever fills the object.
 */
package cn.selvelio.education.bean;

public class YuanGongItem {
    private String id;
    private String name;
    private int gender;//1 女 0 男
    /**
     * Set directly; it is not derived from entryTime or any other field.
     */
    private int age;
    private String position;
    private String contactNumber;
    /**
     * canteenId and canteenName are set separately, and nothing keeps them consistent with each
     * other.
     */
    private String canteenId;
    private String canteenName;
    /**
     * entryTime and contractEndTime are plain text, and nothing here compares them, so an end date
     * earlier than the entry date is accepted.
     */
    private String entryTime;
    private String contractEndTime;
    private String image;
    /**
     * An int with no values defined in this class; it reads as 0 until set.
     */
    private int faceStatus;
    /**
     * An unset int reads as 0, so an instance whose exam status was never set reports the same
     * value as the one the inline note describes.
     */
    private int physicalExaStatus;//0 已延期
    private String physicalExaTime;
    /**
     * physicalExaReportImage and physicalExaReportImageUrl are stored by separate setters, so the
     * two values can disagree.
     */
    private String physicalExaReportImage;
    private String physicalExaReportImageUrl;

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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getCanteenId() {
        return canteenId;
    }

    public void setCanteenId(String canteenId) {
        this.canteenId = canteenId;
    }

    public String getCanteenName() {
        return canteenName;
    }

    public void setCanteenName(String canteenName) {
        this.canteenName = canteenName;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getContractEndTime() {
        return contractEndTime;
    }

    public void setContractEndTime(String contractEndTime) {
        this.contractEndTime = contractEndTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getFaceStatus() {
        return faceStatus;
    }

    public void setFaceStatus(int faceStatus) {
        this.faceStatus = faceStatus;
    }

    public int getPhysicalExaStatus() {
        return physicalExaStatus;
    }

    public void setPhysicalExaStatus(int physicalExaStatus) {
        this.physicalExaStatus = physicalExaStatus;
    }

    public String getPhysicalExaTime() {
        return physicalExaTime;
    }

    public void setPhysicalExaTime(String physicalExaTime) {
        this.physicalExaTime = physicalExaTime;
    }

    public String getPhysicalExaReportImage() {
        return physicalExaReportImage;
    }

    public void setPhysicalExaReportImage(String physicalExaReportImage) {
        this.physicalExaReportImage = physicalExaReportImage;
    }

    public String getPhysicalExaReportImageUrl() {
        return physicalExaReportImageUrl;
    }

    public void setPhysicalExaReportImageUrl(String physicalExaReportImageUrl) {
        this.physicalExaReportImageUrl = physicalExaReportImageUrl;
    }
}
