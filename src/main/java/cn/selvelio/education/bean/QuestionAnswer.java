/*
 * Holds one question as a Serializable value: question text and supplement, author fields,
 * counters, the current user's like flag and one nested Answer. Each field has a plain getter and
 * setter with no checks and no derived values.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {
    private String id;
    private String problem;
    private String supplement;
    private String headImageName;
    private String cuserName;
    private int goodQuestionCount;
    /**
     * Any int is stored. goodQuestionCount is not updated when this flag changes, so the two stay
     * consistent only if the caller sets both.
     */
    private int clickgoodQuestion;//是否已点为赞  0  未点赞    1   已点赞
    private int answeredCount;
    private int readCount;
    private int complaintCount;
    /**
     * creatorId and cuserId are separate strings, and nothing here relates one to the other.
     */
    private String creatorId;
    /**
     * Holds a single Answer, not a list, and is null until set; answeredCount is a separate
     * counter and need not match it.
     */
    private Answer answerAnswerDto;
    /**
     * Kept as a string; no parsing or format check happens here.
     */
    private String createTime;
    private String cuserId;
    /**
     * Explicit so serialized QuestionAnswer data keeps one version id across edits; changing the
     * value makes earlier serialized copies fail to read back.
     */
    private static final long serialVersionUID = -968886747463497166L;

    public int getClickgoodQuestion() {
        return clickgoodQuestion;
    }

    public void setClickgoodQuestion(int clickgoodQuestion) {
        this.clickgoodQuestion = clickgoodQuestion;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getSupplement() {
        return supplement;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    public int getGoodQuestionCount() {
        return goodQuestionCount;
    }

    public void setGoodQuestionCount(int goodQuestionCount) {
        this.goodQuestionCount = goodQuestionCount;
    }

    public int getAnsweredCount() {
        return answeredCount;
    }

    public void setAnsweredCount(int answeredCount) {
        this.answeredCount = answeredCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getComplaintCount() {
        return complaintCount;
    }

    public void setComplaintCount(int complaintCount) {
        this.complaintCount = complaintCount;
    }

    public Answer getAnswerAnswerDto() {
        return answerAnswerDto;
    }

    public void setAnswerAnswerDto(Answer answerAnswerDto) {
        this.answerAnswerDto = answerAnswerDto;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCuserId() {
        return cuserId;
    }

    public void setCuserId(String cuserId) {
        this.cuserId = cuserId;
    }
}
