/*
 * Holds one area's record: an id, a name, a person's name and contact number, an inspection type
 * code with its display name, and an inspection date. All are kept as strings, with no parsing or
 * checks.
 */
package cn.selvelio.education.bean;

/**
 * Every field starts null and each setter stores its argument unchanged, so callers must
 * null-check any field that was never set.
 */
public class ReportAreaInfo {
    private String id;
    private String name;
    private String personelName;
    private String contactNumber;
    private String inspectType;
    /**
     * inspectType and inspectTypeName are set independently; nothing here keeps the display name
     * consistent with the code.
     */
    private String inspectTypeName;
    /**
     * inspectDate is an unparsed string, so its format is whatever the setter was given.
     */
    private String inspectDate;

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

    public String getPersonelName() {
        return personelName;
    }

    public void setPersonelName(String personelName) {
        this.personelName = personelName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getInspectType() {
        return inspectType;
    }

    public void setInspectType(String inspectType) {
        this.inspectType = inspectType;
    }

    public String getInspectTypeName() {
        return inspectTypeName;
    }

    public void setInspectTypeName(String inspectTypeName) {
        this.inspectTypeName = inspectTypeName;
    }

    public String getInspectDate() {
        return inspectDate;
    }

    public void setInspectDate(String inspectDate) {
        this.inspectDate = inspectDate;
    }
}
