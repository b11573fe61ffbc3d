package cn.selvelio.education.bean;

/**
 * Holds seven String fields for one notice: id, type, type name, title, content, school name and
 * creation time, all stored as set with no checks.
 */
public class NoticeEntity {
    private String id;
    /**
     * type and typeName are set independently, so the class never keeps them matching.
     */
    private String type;
    private String typeName;
    private String title;
    private String content;
    private String schoolName;
    /**
     * A raw String, so comparing notices by time needs parsing first.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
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

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
