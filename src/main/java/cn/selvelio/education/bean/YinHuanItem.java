/*
 * Holds one reported hazard item through its life: what was found, where, how urgent, who received
 * it, who solved it and how, and whether the transfer and the report have been viewed. Danger and
 * solve media each appear twice, once as a single string and once as a list; the accessors never
 * derive one form from the other, so callers must fill both. The item is Serializable, so every
 * field, including the lists, goes into the serialized form. Only getUrgency changes a value on
 * the way out; every other accessor returns exactly what was stored.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;
import java.util.List;

public class YinHuanItem implements Serializable{
    /**
     * A fixed stream id lets serialized copies be read back while the fields stay compatible;
     * changing field types without care can make older copies unreadable.
     */
    private static final long serialVersionUID = -6187190598831279120L;

    /**
     * A String id, unlike the long schoolId, receiverId and solvePersonnelId, which read 0 when
     * unset.
     */
    private String id;
    private long schoolId;
    private String projectNo;
    private String projectName;
    private String position;
    private String urgency;
    /**
     * A primitive int reads 0 until set; no allowed values are enforced here.
     */
    private int status;
    private long receiverId;
    private String receiverName;
    /**
     * The raw string form of the danger images. dangerImagesUrlList holds the list form, and
     * neither is built from the other here.
     */
    private String dangerImages;
    /**
     * Java serialization writes these lists too, so any list object set on them must itself be
     * serializable.
     */
    private List<String> dangerImagesUrlList;
    private String dangerVideos;
    private List<String> dangerVideosUrlList;
    /**
     * The sizes are kept as strings, both as one string and as a list. No check makes the size
     * list the same length as the video list.
     */
    private String dangerVideoSizes;
    private List<String> dangerVideoSizesList;
    private String dangerDescription;
    private String solveImages;
    private List<String> solveImagesUrlList;
    private String solveVideos;
    private List<String> solveVideosUrlList;
    private String solveVideoSizes;
    private List<String> solveVideoSizesList;
    private String solveDescription;
    private String solveDateTime;
    private String createTime;
    /**
     * A String, while receiverId and solvePersonnelId are longs, so the identifier fields do not
     * share one type.
     */
    private String creatorId;
    private String currentsDate;
    private long solvePersonnelId;
    private String solvePersonnelName;
    private String reportDescription;
    private int viewTransit;   //判断是否查看过转派的人
    private int viewReport;   //判断是否查看过举报内容

    public String getReportDescription() {
        return reportDescription;
    }

    public void setReportDescription(String reportDescription) {
        this.reportDescription = reportDescription;
    }

    public int getViewTransit() {
        return viewTransit;
    }

    public void setViewTransit(int viewTransit) {
        this.viewTransit = viewTransit;
    }

    public int getViewReport() {
        return viewReport;
    }

    public void setViewReport(int viewReport) {
        this.viewReport = viewReport;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrentsDate() {
        return currentsDate;
    }

    public void setCurrentsDate(String currentsDate) {
        this.currentsDate = currentsDate;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Replaces null with an empty string on read. After setUrgency(null), getUrgency() returns ""
     * rather than null, so callers can compare or display it without a null check.
     */
    public String getUrgency() {
        return urgency==null?"":urgency;
    }

    /**
     * Stores the value as given, including null; the substitution happens only in the getter.
     */
    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getDangerImages() {
        return dangerImages;
    }

    public void setDangerImages(String dangerImages) {
        this.dangerImages = dangerImages;
    }

    /**
     * Returns the stored list itself, so edits made through it change this item.
     */
    public List<String> getDangerImagesUrlList() {
        return dangerImagesUrlList;
    }

    public void setDangerImagesUrlList(List<String> dangerImagesUrlList) {
        this.dangerImagesUrlList = dangerImagesUrlList;
    }

    public String getDangerVideos() {
        return dangerVideos;
    }

    public void setDangerVideos(String dangerVideos) {
        this.dangerVideos = dangerVideos;
    }

    public List<String> getDangerVideosUrlList() {
        return dangerVideosUrlList;
    }

    public void setDangerVideosUrlList(List<String> dangerVideosUrlList) {
        this.dangerVideosUrlList = dangerVideosUrlList;
    }

    public String getDangerVideoSizes() {
        return dangerVideoSizes;
    }

    public void setDangerVideoSizes(String dangerVideoSizes) {
        this.dangerVideoSizes = dangerVideoSizes;
    }

    public List<String> getDangerVideoSizesList() {
        return dangerVideoSizesList;
    }

    public void setDangerVideoSizesList(List<String> dangerVideoSizesList) {
        this.dangerVideoSizesList = dangerVideoSizesList;
    }

    public String getDangerDescription() {
        return dangerDescription;
    }

    public void setDangerDescription(String dangerDescription) {
        this.dangerDescription = dangerDescription;
    }

    public String getSolveImages() {
        return solveImages;
    }

    public void setSolveImages(String solveImages) {
        this.solveImages = solveImages;
    }

    public List<String> getSolveImagesUrlList() {
        return solveImagesUrlList;
    }

    public void setSolveImagesUrlList(List<String> solveImagesUrlList) {
        this.solveImagesUrlList = solveImagesUrlList;
    }

    public String getSolveVideos() {
        return solveVideos;
    }

    public void setSolveVideos(String solveVideos) {
        this.solveVideos = solveVideos;
    }

    public List<String> getSolveVideosUrlList() {
        return solveVideosUrlList;
    }

    public void setSolveVideosUrlList(List<String> solveVideosUrlList) {
        this.solveVideosUrlList = solveVideosUrlList;
    }

    public String getSolveVideoSizes() {
        return solveVideoSizes;
    }

    public void setSolveVideoSizes(String solveVideoSizes) {
        this.solveVideoSizes = solveVideoSizes;
    }

    public List<String> getSolveVideoSizesList() {
        return solveVideoSizesList;
    }

    public void setSolveVideoSizesList(List<String> solveVideoSizesList) {
        this.solveVideoSizesList = solveVideoSizesList;
    }

    public String getSolveDescription() {
        return solveDescription;
    }

    public void setSolveDescription(String solveDescription) {
        this.solveDescription = solveDescription;
    }

    public String getSolveDateTime() {
        return solveDateTime;
    }

    public void setSolveDateTime(String solveDateTime) {
        this.solveDateTime = solveDateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public long getSolvePersonnelId() {
        return solvePersonnelId;
    }

    /**
     * Setting the id does not set solvePersonnelName; the two are stored separately and must be
     * set together.
     */
    public void setSolvePersonnelId(long solvePersonnelId) {
        this.solvePersonnelId = solvePersonnelId;
    }

    public String getSolvePersonnelName() {
        return solvePersonnelName;
    }

    public void setSolvePersonnelName(String solvePersonnelName) {
        this.solvePersonnelName = solvePersonnelName;
    }

}
