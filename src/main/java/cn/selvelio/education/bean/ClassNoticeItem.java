/*
 * Holds one class notice: school and class ids, class name, title, content, image names with their
 * URLs, creation time, an int status and two counts. It is Serializable, and since all fields are
 * Strings, ints or Lists of String, serialization works whenever the list objects are themselves
 * serializable.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;
import java.util.List;

public class ClassNoticeItem implements Serializable {
    private String id;
    private String schoolId;
    private String classId;
    private String className;
    private String title;
    private String content;
    /**
     * Image names and accessUrl are two separate lists; nothing forces equal lengths, so code
     * reading them by one index must check both sizes.
     */
    private List<String> imageName;
    private List<String> accessUrl;
    private String createTime;
    /**
     * 0 until set; any int is accepted.
     */
    private int status;
    /**
     * noticeCount and readCount are set independently, and neither is checked against the other.
     */
    private int noticeCount;
    private int readCount;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImageName() {
        return imageName;
    }

    public void setImageName(List<String> imageName) {
        this.imageName = imageName;
    }

    public List<String> getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(List<String> accessUrl) {
        this.accessUrl = accessUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
