/*
 * Data holder for one answer: ids, problem and answer text, author name and head image, like and
 * comment counts, a liked flag, and the creation time as text.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Every field is a String or an int, so Java serialization can write the whole object.
 */
public class Answer implements Serializable {
    private String id;
    private String sourceId;
    private String problem;
    private String answerContent;
    private String headImageName;
    private String cuserName;
    /**
     * The setters do not keep likesCount in step with whetherLiked; code that toggles a like must
     * update both itself.
     */
    private int likesCount;
    private int commentCount;
    private int whetherLiked;//0 未点赞 1 已点赞
    /**
     * Kept as the raw string; nothing here parses or formats it.
     */
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
    }

    public String getCuserName() {
        return cuserName;
    }

    public void setCuserName(String cuserName) {
        this.cuserName = cuserName;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getWhetherLiked() {
        return whetherLiked;
    }

    public void setWhetherLiked(int whetherLiked) {
        this.whetherLiked = whetherLiked;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
