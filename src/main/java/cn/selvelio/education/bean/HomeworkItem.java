/*
 * Carries one entry's text, class and teacher fields, four attachment lists, an image list and
 * three int counters. Setters store what they are given and getters return it, and no value is
 * computed from another. List setters keep the caller's list object rather than a copy, so the
 * caller and this object share it. Nothing keeps the four enclosure lists the same length, so code
 * that reads them together by index must check each size first.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class HomeworkItem {
    private String id;
    private String schoolId;
    private String classId;
    private String className;
    private String teacherType;
    private String teacherTypeName;
    private String content;
    /**
     * A null list stays null until set, and callers iterating it must handle that case.
     */
    private List<String> imageAccessUrl;
    private List<String> enclosureName;
    /**
     * Element i of one enclosure list relates to element i of another only if the data source
     * built them that way; this class does not enforce it.
     */
    private List<String> enclosureAliYunName;
    private List<String> enclosureAccessUrl;
    /**
     * Sizes are Strings, so adding them up or comparing them needs parsing, and a non-numeric
     * entry would fail at that point rather than here.
     */
    private List<String> enclosureSize;
    /**
     * Stays 0 when never set, and any int is accepted without a range check.
     */
    private int readStatus;//1 已读
    private int noticeCount;
    /**
     * readCount is never compared with noticeCount, so a value above it is stored as given.
     */
    private int readCount;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTeacherType() {
        return teacherType;
    }

    public void setTeacherType(String teacherType) {
        this.teacherType = teacherType;
    }

    public String getTeacherTypeName() {
        return teacherTypeName;
    }

    public void setTeacherTypeName(String teacherTypeName) {
        this.teacherTypeName = teacherTypeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImageAccessUrl() {
        return imageAccessUrl;
    }

    /**
     * The list is stored by reference: for example, adding a URL to the caller's list afterwards
     * also shows up in getImageAccessUrl().
     */
    public void setImageAccessUrl(List<String> imageAccessUrl) {
        this.imageAccessUrl = imageAccessUrl;
    }

    public List<String> getEnclosureName() {
        return enclosureName;
    }

    public void setEnclosureName(List<String> enclosureName) {
        this.enclosureName = enclosureName;
    }

    public List<String> getEnclosureAliYunName() {
        return enclosureAliYunName;
    }

    public void setEnclosureAliYunName(List<String> enclosureAliYunName) {
        this.enclosureAliYunName = enclosureAliYunName;
    }

    public List<String> getEnclosureAccessUrl() {
        return enclosureAccessUrl;
    }

    public void setEnclosureAccessUrl(List<String> enclosureAccessUrl) {
        this.enclosureAccessUrl = enclosureAccessUrl;
    }

    public List<String> getEnclosureSize() {
        return enclosureSize;
    }

    public void setEnclosureSize(List<String> enclosureSize) {
        this.enclosureSize = enclosureSize;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
