/*
 * Holds one order as a flat set of mutable properties. These cover the order number, the project's
 * id, name and duration, an amount, three separate status ints, the consultant's details, the
 * ordering user's name and phone, and a group of time-prefixed fields with a date, name, sex, age,
 * phone and two texts. It implements Serializable with only String, int and double fields, so Java
 * serialization can copy an instance whole. No method relates the fields, and each setter only
 * stores its argument.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class ZiXunOrder implements Serializable {
    /**
     * Text, so leading zeros and long digit runs are kept exactly.
     */
    private String orderNo;
    private String projectsId;
    private String projectsName;
    /**
     * An int with no unit given in this class.
     */
    private int projectsDuration;
    /**
     * A double; decimal amounts are not exact in binary, so round or compare within a tolerance.
     */
    private double setMealAmount;
    /**
     * status, toBeConfirmedStatus and evaluateStatus are three independent ints, each 0 until set;
     * this class places no limit on their values or on how they combine.
     */
    private int status;
    private int toBeConfirmedStatus;
    private int evaluateStatus;
    /**
     * The consultant's id, name, QR code and head image are copied into the order as separate
     * strings, so they can differ from a ZiXunShiInfo object for the same consultant.
     */
    private String consultantId;
    private String consultantName;
    private String consultantQrCode;
    private String consultantHeadImageName;
    /**
     * Separate from consultantHeadImageName; neither setter touches the other's field.
     */
    private String headImageName;
    /**
     * userName and userTelephone are stored apart from timeName and timeTelephone below, and
     * nothing copies one pair into the other.
     */
    private String userName;
    private String userTelephone;
    /**
     * Independent of status above; both are plain ints that read as 0 until set.
     */
    private int timeStatus;
    private String timeCurrentsDate;
    private String timeName;
    /**
     * An unset value reads as 0, so a missing sex cannot be told apart from a stored 0.
     */
    private int timeSex;//1 女
    /**
     * An int given directly, not derived from timeCurrentsDate or any other field.
     */
    private int timeAge;
    private String timeTelephone;
    private String timeDescribes;
    /**
     * Free text, stored unchanged.
     */
    private String timeExpectedEffect;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProjectsId() {
        return projectsId;
    }

    public void setProjectsId(String projectsId) {
        this.projectsId = projectsId;
    }

    public String getProjectsName() {
        return projectsName;
    }

    public void setProjectsName(String projectsName) {
        this.projectsName = projectsName;
    }

    public int getProjectsDuration() {
        return projectsDuration;
    }

    public void setProjectsDuration(int projectsDuration) {
        this.projectsDuration = projectsDuration;
    }

    public double getSetMealAmount() {
        return setMealAmount;
    }

    public void setSetMealAmount(double setMealAmount) {
        this.setMealAmount = setMealAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getToBeConfirmedStatus() {
        return toBeConfirmedStatus;
    }

    public void setToBeConfirmedStatus(int toBeConfirmedStatus) {
        this.toBeConfirmedStatus = toBeConfirmedStatus;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public void setEvaluateStatus(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public String getConsultantName() {
        return consultantName;
    }

    public void setConsultantName(String consultantName) {
        this.consultantName = consultantName;
    }

    public String getConsultantQrCode() {
        return consultantQrCode;
    }

    public void setConsultantQrCode(String consultantQrCode) {
        this.consultantQrCode = consultantQrCode;
    }

    public String getConsultantHeadImageName() {
        return consultantHeadImageName;
    }

    public void setConsultantHeadImageName(String consultantHeadImageName) {
        this.consultantHeadImageName = consultantHeadImageName;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    public String getTimeCurrentsDate() {
        return timeCurrentsDate;
    }

    public void setTimeCurrentsDate(String timeCurrentsDate) {
        this.timeCurrentsDate = timeCurrentsDate;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public int getTimeSex() {
        return timeSex;
    }

    public void setTimeSex(int timeSex) {
        this.timeSex = timeSex;
    }

    public int getTimeAge() {
        return timeAge;
    }

    public void setTimeAge(int timeAge) {
        this.timeAge = timeAge;
    }

    public String getTimeTelephone() {
        return timeTelephone;
    }

    public void setTimeTelephone(String timeTelephone) {
        this.timeTelephone = timeTelephone;
    }

    public String getTimeDescribes() {
        return timeDescribes;
    }

    public void setTimeDescribes(String timeDescribes) {
        this.timeDescribes = timeDescribes;
    }

    public String getTimeExpectedEffect() {
        return timeExpectedEffect;
    }

    public void setTimeExpectedEffect(String timeExpectedEffect) {
        this.timeExpectedEffect = timeExpectedEffect;
    }
}
