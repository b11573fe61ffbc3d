/*
 * Holds one patriarch record as a Serializable value: image, name, relation code and display name,
 * contact, status and default-contact flag, school number and creator id, each with a plain getter
 * and setter.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping members changes it, and data serialized before then no longer deserializes.
 */
public class SchPatriarch implements Serializable {
    private String patriarchImage;
    private String id;
    private String patriarchName;
    /**
     * relation and relationName are separate strings and neither is derived from the other;
     * setting one leaves the other as it was.
     */
    private String relation;
    private int status;
    private String contact;
    /**
     * Any int is accepted, and nothing here limits how many records carry the default flag.
     */
    private int defaultContact;//是否默认联系人 0 否 1 是
    private String schoolNo;
    private String creatorId;
    private String relationName;

    public String getPatriarchImage() {
        return patriarchImage;
    }

    public void setPatriarchImage(String patriarchImage) {
        this.patriarchImage = patriarchImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatriarchName() {
        return patriarchName;
    }

    public void setPatriarchName(String patriarchName) {
        this.patriarchName = patriarchName;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getDefaultContact() {
        return defaultContact;
    }

    public void setDefaultContact(int defaultContact) {
        this.defaultContact = defaultContact;
    }

    public String getSchoolNo() {
        return schoolNo;
    }

    public void setSchoolNo(String schoolNo) {
        this.schoolNo = schoolNo;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }
}
