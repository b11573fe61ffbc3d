/*
 * Holds a city code, name and initials as Strings. Every field is a String, so Java serialization
 * can write the object.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class CityEntity implements Serializable {
    private String code;
    private String name;
    /**
     * Stored as given; nothing here derives it from name.
     */
    private String initials;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitials() {
        return initials;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }
}
