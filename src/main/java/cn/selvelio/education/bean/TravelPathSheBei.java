/*
 * Describes one tracking device linked to a student: two numeric ids, the device's imei, two
 * addresses, two status codes, a battery reading and the student's name. Each field has a plain
 * getter and setter with no checks. The long ids read 0 until set, while the two Integer status
 * fields read null until set.
 */
package cn.selvelio.education.bean;

public class TravelPathSheBei {

    /**
     * Both ids are primitive long, so when unset they read 0 rather than null.
     */
    private long studentId;
    private long id;
    private String imei;
    /**
     * The field and accessor names are spelled as they stand; renaming the getters changes the
     * property names that bean-based tools derive from them.
     */
    private String familyAddess;
    private String schoolAddess;
    /**
     * Integer wrappers, unlike the long ids, so these can be null; unboxing a null one into an int
     * throws a NullPointerException.
     */
    private Integer cardStatus;
    private Integer gpsStatus;
    /**
     * Kept as text rather than a number, so any parsing or range check falls to the caller.
     */
    private String battery;
    private String studentName;



    public long getStudentId() {
        return studentId;
    }

    public void setStudentId(long studentId) {
        this.studentId = studentId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getFamilyAddess() {
        return familyAddess;
    }

    public void setFamilyAddess(String familyAddess) {
        this.familyAddess = familyAddess;
    }

    public String getSchoolAddess() {
        return schoolAddess;
    }

    public void setSchoolAddess(String schoolAddess) {
        this.schoolAddess = schoolAddess;
    }

    public Integer getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(Integer cardStatus) {
        this.cardStatus = cardStatus;
    }

    public Integer getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(Integer gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }
}
