/*
 * Holds an enterprise's registration details: name, social credit code, legal person name, and
 * establishment and contract expiration times. It also holds three single image strings and a list
 * of test report images. All values are stored as given; the times are strings that nothing here
 * parses or compares.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class ShiTangInfo {
    private String enterpriseName;
    private String socialCreditCode;
    private String legalPersonName;
    private String establishTime;
    /**
     * contractExpirationTime is a string, so checking for expiry means parsing it first. String
     * order only matches date order when every value uses the same zero-padded format.
     */
    private String contractExpirationTime;
    private String businessLicenseImage;
    private String foodBusinessLicenseImage;
    private String billboardImage;
    /**
     * The report image list is stored and returned by reference, so a caller that adds to the
     * returned list changes this object. It is null until set, not empty.
     */
    private List<String> foodSafetyTestReportImageList;

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }

    public void setSocialCreditCode(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public String getLegalPersonName() {
        return legalPersonName;
    }

    public void setLegalPersonName(String legalPersonName) {
        this.legalPersonName = legalPersonName;
    }

    public String getEstablishTime() {
        return establishTime;
    }

    public void setEstablishTime(String establishTime) {
        this.establishTime = establishTime;
    }

    public String getContractExpirationTime() {
        return contractExpirationTime;
    }

    public void setContractExpirationTime(String contractExpirationTime) {
        this.contractExpirationTime = contractExpirationTime;
    }

    public String getBusinessLicenseImage() {
        return businessLicenseImage;
    }

    public void setBusinessLicenseImage(String businessLicenseImage) {
        this.businessLicenseImage = businessLicenseImage;
    }

    public String getFoodBusinessLicenseImage() {
        return foodBusinessLicenseImage;
    }

    public void setFoodBusinessLicenseImage(String foodBusinessLicenseImage) {
        this.foodBusinessLicenseImage = foodBusinessLicenseImage;
    }

    public String getBillboardImage() {
        return billboardImage;
    }

    public void setBillboardImage(String billboardImage) {
        this.billboardImage = billboardImage;
    }

    public List<String> getFoodSafetyTestReportImageList() {
        return foodSafetyTestReportImageList;
    }

    public void setFoodSafetyTestReportImageList(List<String> foodSafetyTestReportImageList) {
        this.foodSafetyTestReportImageList = foodSafetyTestReportImageList;
    }
}
