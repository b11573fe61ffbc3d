/*
 * Carries one warning entry: a region name, a temperature, a contact number, a description, a
 * personnel image reference and a date. Every field is a string with a plain accessor pair, so
 * nothing here parses, checks or formats any of them.
 */
package cn.selvelio.education.bean;

public class YuJingItem {

    private String regionName;
    /**
     * Kept as text, so comparing temperatures needs parsing by the caller.
     */
    private String temperature;
    /**
     * Kept as text, so leading zeros and symbols survive; no format is checked.
     */
    private String contactNumber;
    private String describes;
    private String personelImage;
    /**
     * A date held as a plain string; no parsing, zone or format is applied here.
     */
    private String strDate;

    public String getPersonelImage() {
        return personelImage;
    }

    public void setPersonelImage(String personelImage) {
        this.personelImage = personelImage;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
