/*
 * Record of one device reading: an id, a set of measurements and flags, a status, the school it
 * belongs to, a creation time, and the device name and serial number. Every measurement is kept as
 * a String, and the accessors only copy values, with no parsing, checks or conversion.
 */
package cn.selvelio.education.bean;

public class BaoJingItem {

    /**
     * The id is a String while schoolId is a long, so the two are not interchangeable.
     */
    private String id;
    /**
     * Readings are strings, so callers must parse them before comparing or doing arithmetic; an
     * absent value stays null.
     */
    private String fireLineYesLandLine;
    private String zeroLineYesLandLine;
    private String underVoltage;
    private String overVoltage;
    private String temperature;
    private String currentVariation;
    private String voltageMutation;
    private String leakageCurrent;
    private String exceptions;
    /**
     * Primitive, so it reads 0 when never set and cannot be told apart from an explicit 0.
     */
    private int status;
    /**
     * Also primitive, and 0 by default.
     */
    private long schoolId;
    /**
     * Kept as text; no date format is enforced here.
     */
    private String createTime;
    private String equipmentName;
    private String equipmentSerialNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFireLineYesLandLine() {
        return fireLineYesLandLine;
    }

    public void setFireLineYesLandLine(String fireLineYesLandLine) {
        this.fireLineYesLandLine = fireLineYesLandLine;
    }

    public String getUnderVoltage() {
        return underVoltage;
    }

    public void setUnderVoltage(String underVoltage) {
        this.underVoltage = underVoltage;
    }

    public String getOverVoltage() {
        return overVoltage;
    }

    public void setOverVoltage(String overVoltage) {
        this.overVoltage = overVoltage;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getCurrentVariation() {
        return currentVariation;
    }

    public void setCurrentVariation(String currentVariation) {
        this.currentVariation = currentVariation;
    }

    public String getVoltageMutation() {
        return voltageMutation;
    }

    public void setVoltageMutation(String voltageMutation) {
        this.voltageMutation = voltageMutation;
    }

    public String getLeakageCurrent() {
        return leakageCurrent;
    }

    public void setLeakageCurrent(String leakageCurrent) {
        this.leakageCurrent = leakageCurrent;
    }

    public String getExceptions() {
        return exceptions;
    }

    public void setExceptions(String exceptions) {
        this.exceptions = exceptions;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentSerialNumber() {
        return equipmentSerialNumber;
    }

    public void setEquipmentSerialNumber(String equipmentSerialNumber) {
        this.equipmentSerialNumber = equipmentSerialNumber;
    }

    /**
     * The accessors for zeroLineYesLandLine come last, out of field order.
     */
    public String getZeroLineYesLandLine() {
        return zeroLineYesLandLine;
    }

    public void setZeroLineYesLandLine(String zeroLineYesLandLine) {
        this.zeroLineYesLandLine = zeroLineYesLandLine;
    }
}
