/*
 * Holds a flat record of seven String fields that setters store and getters return unchanged, with
 * no checks, conversion or derived values.
 */
package cn.selvelio.education.bean;

/**
 * Every field starts as null, so a getter returns null until its matching setter has run.
 */
public class GongYingShangYuJing {
    private String name;
    private String enterpriseName;
    private String legalPersonName;
    private String contactNumber;
    /**
     * Only the String is kept; nothing in this class loads, resolves or checks what it points to.
     */
    private String businessLicenseImage;
    /**
     * contractExpirationTime and strDate are raw Strings, so sorting or comparing by date needs
     * the caller to parse them first, and no format is checked here.
     */
    private String contractExpirationTime;
    private String strDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public void setBusinessLicenseImage(String businessLicenseImage) {
        this.businessLicenseImage = businessLicenseImage;
    }

    public String getContractExpirationTime() {
        return contractExpirationTime;
    }

    public void setContractExpirationTime(String contractExpirationTime) {
        this.contractExpirationTime = contractExpirationTime;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
