/*
 * Holds one inspection record: canteen and area ids, area name, inspect type, person and contact
 * number, remarks, an int status and two date strings, with images and videos kept in separate
 * String lists. The getters return the stored list objects themselves, so changing a returned list
 * changes this item. Nothing here keeps the related lists the same length.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class BaoGaoItem {
    private String id;
    private String canteenId;
    private String areaId;
    private String areaName;
    private String inspectType;
    private String personelName;
    private String contactNumber;
    private String remarks;
    /**
     * 0 until set; the setter accepts any int.
     */
    private int status;
    /**
     * This and strDate are separate strings; neither is parsed or derived from the other.
     */
    private String currentsDate;
    private String strDate;
    /**
     * A single image string stored apart from inspectImageList; nothing links the two.
     */
    private String inspectImage;
    /**
     * Image names and their URLs are held in two lists. Code that pairs them by index must check
     * both sizes, since no length check is made here.
     */
    private List<String> inspectImageList;
    private List<String> inspectImageUrlList;
    /**
     * The video name, URL and size lists are meant to be read by the same index, but the setters
     * accept lists of any length, including null.
     */
    private List<String> inspectVideoList;
    private List<String> inspectVideoUrlList;
    /**
     * Sizes are stored as Strings, so any numeric use needs parsing by the caller.
     */
    private List<String> inspectVideoSizeList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCanteenId() {
        return canteenId;
    }

    public void setCanteenId(String canteenId) {
        this.canteenId = canteenId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getInspectType() {
        return inspectType;
    }

    public void setInspectType(String inspectType) {
        this.inspectType = inspectType;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCurrentsDate() {
        return currentsDate;
    }

    public void setCurrentsDate(String currentsDate) {
        this.currentsDate = currentsDate;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getInspectImage() {
        return inspectImage;
    }

    public void setInspectImage(String inspectImage) {
        this.inspectImage = inspectImage;
    }

    public List<String> getInspectImageList() {
        return inspectImageList;
    }

    public void setInspectImageList(List<String> inspectImageList) {
        this.inspectImageList = inspectImageList;
    }

    public List<String> getInspectImageUrlList() {
        return inspectImageUrlList;
    }

    public void setInspectImageUrlList(List<String> inspectImageUrlList) {
        this.inspectImageUrlList = inspectImageUrlList;
    }

    public List<String> getInspectVideoList() {
        return inspectVideoList;
    }

    public void setInspectVideoList(List<String> inspectVideoList) {
        this.inspectVideoList = inspectVideoList;
    }

    public List<String> getInspectVideoUrlList() {
        return inspectVideoUrlList;
    }

    public void setInspectVideoUrlList(List<String> inspectVideoUrlList) {
        this.inspectVideoUrlList = inspectVideoUrlList;
    }

    public List<String> getInspectVideoSizeList() {
        return inspectVideoSizeList;
    }

    public void setInspectVideoSizeList(List<String> inspectVideoSizeList) {
        this.inspectVideoSizeList = inspectVideoSizeList;
    }
}
