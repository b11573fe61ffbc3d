/*
 * Holds a feedback subject, its contents and a creation time string, each stored unchanged.
 */
package cn.selvelio.education.bean;

public class FeedBackEntity {
    private String subject;
    private String contents;
    private String createTime;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
