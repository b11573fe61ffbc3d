/*
 * Holds one TiWenJiLu record as plain mutable properties with no validation or logic: a person's
 * name and image, a temperature, an int status and a date. Each setter only stores its argument. A
 * field that is never set reads as null, or as 0 for status.
 */
package cn.selvelio.education.bean;

public class TiWenJiLu {
    private String id;
    private String personelName;
    private String personelImage;
    /**
     * Kept as text, so nothing here parses it as a number; compare or sort values only after
     * converting them.
     */
    private String temperature;
    private int status;
    private String strDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonelName() {
        return personelName;
    }

    public void setPersonelName(String personelName) {
        this.personelName = personelName;
    }

    public String getPersonelImage() {
        return personelImage;
    }

    public void setPersonelImage(String personelImage) {
        this.personelImage = personelImage;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
