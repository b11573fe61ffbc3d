package cn.selvelio.education.bean;

/**
 * Holds one alarm record: an int alarm type and String fields for person, class, equipment name
 * and place, description, image URL and two times. Values are stored as set, with no checks or
 * derived fields.
 */
public class RenShenBaoJing {
    /**
     * No constants or range check here, and 0 when never set.
     */
    private int alarmType;
    private String personalName;
    private String className;
    private String equipmentName;
    private String equipmentPlace;
    /**
     * Stored as given, with no length or null check.
     */
    private String describes;
    private String imageUrl;
    /**
     * createTime and strDate are separate raw Strings, so the class never keeps them in step and
     * comparing them needs parsing.
     */
    private String createTime;
    private String strDate;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentPlace() {
        return equipmentPlace;
    }

    public void setEquipmentPlace(String equipmentPlace) {
        this.equipmentPlace = equipmentPlace;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
