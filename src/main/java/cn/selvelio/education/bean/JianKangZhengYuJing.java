/*
 * Holds eight String fields for one record, among them a name, contact details, two image
 * references and two time Strings. Setters store values as given and getters return them, with no
 * validation, parsing or derived values.
 */
package cn.selvelio.education.bean;

public class JianKangZhengYuJing {
    private String name;
    private String position;
    private String contactNumber;
    private String canteenName;
    /**
     * image and physicalExaReportImageUrl are separate fields, so setting one never fills in or
     * replaces the other.
     */
    private String image;
    private String physicalExaReportImageUrl;
    /**
     * physicalExaTime and strDate are kept as raw Strings, so any date arithmetic, such as
     * checking whether a time has passed, needs parsing by the caller.
     */
    private String physicalExaTime;
    /**
     * Null until set, like every field here, because nothing is initialised.
     */
    private String strDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCanteenName() {
        return canteenName;
    }

    public void setCanteenName(String canteenName) {
        this.canteenName = canteenName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhysicalExaReportImageUrl() {
        return physicalExaReportImageUrl;
    }

    public void setPhysicalExaReportImageUrl(String physicalExaReportImageUrl) {
        this.physicalExaReportImageUrl = physicalExaReportImageUrl;
    }

    public String getPhysicalExaTime() {
        return physicalExaTime;
    }

    public void setPhysicalExaTime(String physicalExaTime) {
        this.physicalExaTime = physicalExaTime;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
