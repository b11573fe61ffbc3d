package cn.selvelio.education.bean;

/**
 * Holds six String fields for one news entry, a source reference, type and name, title, content
 * and creation time, stored and returned unchanged.
 */
public class NewsEntity {
    private String sourceId;
    /**
     * sourceType and sourceTypeName are separate fields, so changing one never updates the other.
     */
    private String sourceType;
    private String sourceTypeName;
    private String title;
    private String content;
    /**
     * Kept as a raw String, so ordering entries by time needs the caller to parse it.
     */
    private String createTime;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }

    public void setSourceTypeName(String sourceTypeName) {
        this.sourceTypeName = sourceTypeName;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
