/*
 * Serializable record of one school's profile: type name, city and county, street address, logo
 * URL, introduction text, contact person and phone, and two time strings. Each field is a plain
 * String with a getter and setter and no checks, so any of them may be null.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Because the class is Serializable, every field must stay serializable; a field of a
 * non-serializable type would make serializing the whole object fail.
 */
public class SchoolInfoEntity implements Serializable {
    private String id;
    private String name;
    private String schoolTypeName;
    private String city;
    private String areaCounty;
    private String detailedAddress;
    /**
     * logoAccessUrl is kept as text; nothing here checks that it forms a valid URL.
     */
    private String logoAccessUrl;
    private String introduce;
    /**
     * contacts and contactsTel are stored separately and may be set independently of each other.
     */
    private String contacts;
    private String contactsTel;
    /**
     * schoolTime and homeTime are free-form strings, so comparing or ordering them needs the
     * caller to parse them first.
     */
    private String schoolTime;
    private String homeTime;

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

    public String getSchoolTypeName() {
        return schoolTypeName;
    }

    public void setSchoolTypeName(String schoolTypeName) {
        this.schoolTypeName = schoolTypeName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAreaCounty() {
        return areaCounty;
    }

    public void setAreaCounty(String areaCounty) {
        this.areaCounty = areaCounty;
    }

    public String getDetailedAddress() {
        return detailedAddress;
    }

    public void setDetailedAddress(String detailedAddress) {
        this.detailedAddress = detailedAddress;
    }

    public String getLogoAccessUrl() {
        return logoAccessUrl;
    }

    public void setLogoAccessUrl(String logoAccessUrl) {
        this.logoAccessUrl = logoAccessUrl;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContactsTel() {
        return contactsTel;
    }

    public void setContactsTel(String contactsTel) {
        this.contactsTel = contactsTel;
    }

    public String getSchoolTime() {
        return schoolTime;
    }

    public void setSchoolTime(String schoolTime) {
        this.schoolTime = schoolTime;
    }

    public String getHomeTime() {
        return homeTime;
    }

    public void setHomeTime(String homeTime) {
        this.homeTime = homeTime;
    }
}
