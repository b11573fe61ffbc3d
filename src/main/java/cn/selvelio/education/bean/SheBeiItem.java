/*
 * Holds one SheBeiItem record: identity and naming strings, a school link, status and type ints,
 * two time strings and a nested SheBeiDetail. Every member is a plain getter or setter. Unlike
 * PostsItem, getStrDate here returns strDate as stored, with no fallback to createTime.
 */
package cn.selvelio.education.bean;

public class SheBeiItem {
    /**
     * id and schoolId are longs that default to 0, so a 0 read here cannot be told apart from an
     * id that was never set.
     */
    private long id;
    private String equipmentName;
    private String serialNumber;
    private String equipmentPlace;
    private String equipmentModel;
    private long schoolId;
    /**
     * modularType and modularTypeStr are kept separately; setting the code does not update the
     * text, or the reverse.
     */
    private String modularType;
    private String modularTypeStr;
    private String schoolName;
    /**
     * strDate and createTime are independent strings; nothing here parses or compares them.
     */
    private String strDate;
    private String createTime;
    private String creatorId;
    /**
     * status, jurisdictionStatus and equipmentType are raw ints with no range checks in this
     * class.
     */
    private int status;
    private int jurisdictionStatus;
    private int equipmentType;
    /**
     * Null until setElectEquipmentDetailed runs, so getElectEquipmentDetailed may return null.
     */
    private SheBeiDetail electEquipmentDetailed;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getEquipmentPlace() {
        return equipmentPlace;
    }

    public void setEquipmentPlace(String equipmentPlace) {
        this.equipmentPlace = equipmentPlace;
    }

    public String getEquipmentModel() {
        return equipmentModel;
    }

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getJurisdictionStatus() {
        return jurisdictionStatus;
    }

    public void setJurisdictionStatus(int jurisdictionStatus) {
        this.jurisdictionStatus = jurisdictionStatus;
    }

    public int getEquipmentType() {
        return equipmentType;
    }

    public void setEquipmentType(int equipmentType) {
        this.equipmentType = equipmentType;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getModularType() {
        return modularType;
    }

    public void setModularType(String modularType) {
        this.modularType = modularType;
    }

    public String getModularTypeStr() {
        return modularTypeStr;
    }

    public void setModularTypeStr(String modularTypeStr) {
        this.modularTypeStr = modularTypeStr;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Returns strDate as set, even when it is null or empty; a caller that wants createTime in
     * that case has to fall back to it itself.
     */
    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public SheBeiDetail getElectEquipmentDetailed() {
        return electEquipmentDetailed;
    }

    public void setElectEquipmentDetailed(SheBeiDetail electEquipmentDetailed) {
        this.electEquipmentDetailed = electEquipmentDetailed;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
