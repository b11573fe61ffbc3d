package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Holds one comment row as six String fields, id, commenter id, name, head image name, content and
 * creation time. It implements Serializable without a serialVersionUID.
 */
public class PostsComment implements Serializable {
    private String id;
    /**
     * cuserId is a separate String from id, so the two can be matched against other records
     * independently.
     */
    private String cuserId;
    private String name;
    private String headImageName;
    private String content;
    /**
     * A raw String with no format check, so ordering comments by time needs parsing.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCuserId() {
        return cuserId;
    }

    public void setCuserId(String cuserId) {
        this.cuserId = cuserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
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
