/*
 * Holds one reported position for a student: location, time, longitude and latitude directions and
 * speed, all as text, plus a boolean card status and an error message. Each field has a plain
 * accessor pair, so nothing here parses or checks formats.
 */
package cn.selvelio.education.bean;

public class WalkTrackStudentPosition {

    /**
     * Every position value is a string, so no format, unit or range is enforced on it.
     */
    private String location;
    private String studentName;
    private String locationTime;
    private String longitudeDirection;
    private String latitudeDirection;
    private String speed;
    /**
     * A primitive boolean, so it reads false until set; its getter uses the isX form that bean
     * conventions use for booleans.
     */
    private boolean cardStatus;
    /**
     * Stays null unless a caller sets it; nothing here ties it to the other fields or clears it
     * when they change.
     */
    private String errorMsg;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(String locationTime) {
        this.locationTime = locationTime;
    }

    public String getLongitudeDirection() {
        return longitudeDirection;
    }

    public void setLongitudeDirection(String longitudeDirection) {
        this.longitudeDirection = longitudeDirection;
    }

    public String getLatitudeDirection() {
        return latitudeDirection;
    }

    public void setLatitudeDirection(String latitudeDirection) {
        this.latitudeDirection = latitudeDirection;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public boolean isCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(boolean cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
