/*
 * Holds one post as a Serializable value: author data, text, counters, reward and like state,
 * media lists and attached comments. Nearly every member is a bare getter or setter. The one
 * derived value is getStrDate, which falls back to createTime when S.isNotEmpty(strDate) is false.
 * selected is a boolean flag kept alongside the post data and toggled through setSelected and
 * isSelected.
 */
package cn.selvelio.education.bean;

import cn.selvelio.education.utils.S;

import java.io.Serializable;
import java.util.List;

public class PostsItem implements Serializable {
    private String id;
    private String cuserId;
    private String headImageName;
    private String cuserName;
    /**
     * setFollowStatus stores any int; nothing here checks that the value is one of the two listed
     * codes.
     */
    private int followStatus;//1   关注     2   已关注
    private String title;
    private String content;
    /**
     * commentCount is stored, not derived from circleCommentDetailsDtosList, so the two can
     * differ, for example a count of 10 with a list of 3 comments.
     */
    private int commentCount;
    private int likedCount;
    private int complaintCount;
    private double rewardAmount;
    private int rewardCount;
    /**
     * rewardStatus and whetherReward use the same 1/2 coding but are separate fields, and no
     * method keeps them in step.
     */
    private int rewardStatus;//1	未打赏    2	已打赏
    /**
     * Amounts are doubles, so sums of them can carry binary rounding; for example 0.1 + 0.2 does
     * not come out exactly 0.3.
     */
    private double totalReward;
    private List<String> likedheadImageNameList;
    /**
     * Nothing links imageName to imageAccessUrl, or the four video lists to each other. Code that
     * pairs them by index has to check each list's size, and any of them may be null until its
     * setter runs.
     */
    private List<String> imageName;
    private List<String> imageAccessUrl;//图片
    private List<String> videoName;
    private List<String> videoAccessUrl;//视频
    /**
     * Elements are boxed Integers, so a null element throws when unboxed into an int.
     */
    private List<Integer> videoSize;//大小
    /**
     * Durations are kept as strings and are not parsed or checked here.
     */
    private List<String> trialduration;//时长
    private List<PostsComment> circleCommentDetailsDtosList;
    private int status; // 是否置顶 0 未置顶 1 已置顶
    private int publicScope; // 是否公开帖子显示范围 1班级 2学校 3本单位 4公开
    private String postType;
    private String createTime;
    /**
     * whetherLiked and likedCount are set independently; changing one does not update the other.
     */
    private int whetherLiked;
    private String strDate;
    private int whetherReward;//1 未打赏       2	已打赏
    /**
     * Fixed so serialized PostsItem data stays readable across compatible edits; changing the
     * value makes earlier serialized copies fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -188133263839078581L;
    /**
     * Defaults to false, and since it is not transient it is also written when the object is
     * serialized.
     */
    private boolean selected;

    public int getWhetherReward() {
        return whetherReward;
    }

    public void setWhetherReward(int whetherReward) {
        this.whetherReward = whetherReward;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getRewardStatus() {
        return rewardStatus;
    }

    public void setRewardStatus(int rewardStatus) {
        this.rewardStatus = rewardStatus;
    }

    /**
     * Returns strDate when S.isNotEmpty accepts it, otherwise createTime. For example, strDate
     * null with createTime set returns createTime. setStrDate still stores the raw value, so this
     * getter is not a plain read of its field.
     */
    public String getStrDate() {
        return S.isNotEmpty(strDate) ? strDate : createTime;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public List<PostsComment> getCircleCommentDetailsDtosList() {
        return circleCommentDetailsDtosList;
    }

    public void setCircleCommentDetailsDtosList(List<PostsComment> circleCommentDetailsDtosList) {
        this.circleCommentDetailsDtosList = circleCommentDetailsDtosList;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public List<String> getLikedheadImageNameList() {
        return likedheadImageNameList;
    }

    public void setLikedheadImageNameList(List<String> likedheadImageNameList) {
        this.likedheadImageNameList = likedheadImageNameList;
    }

    public int getWhetherLiked() {
        return whetherLiked;
    }

    public void setWhetherLiked(int whetherLiked) {
        this.whetherLiked = whetherLiked;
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

    public String getCuserId() {
        return cuserId;
    }

    public void setCuserId(String cuserId) {
        this.cuserId = cuserId;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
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

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public int getComplaintCount() {
        return complaintCount;
    }

    public void setComplaintCount(int complaintCount) {
        this.complaintCount = complaintCount;
    }

    public double getTotalReward() {
        return totalReward;
    }

    public void setTotalReward(double totalReward) {
        this.totalReward = totalReward;
    }

    public double getRewardAmount() {
        return rewardAmount;
    }

    public void setRewardAmount(double rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public List<String> getImageName() {
        return imageName;
    }

    public void setImageName(List<String> imageName) {
        this.imageName = imageName;
    }

    public List<String> getImageAccessUrl() {
        return imageAccessUrl;
    }

    public void setImageAccessUrl(List<String> imageAccessUrl) {
        this.imageAccessUrl = imageAccessUrl;
    }

    public List<String> getVideoName() {
        return videoName;
    }

    public void setVideoName(List<String> videoName) {
        this.videoName = videoName;
    }

    public List<String> getVideoAccessUrl() {
        return videoAccessUrl;
    }

    public void setVideoAccessUrl(List<String> videoAccessUrl) {
        this.videoAccessUrl = videoAccessUrl;
    }

    public List<Integer> getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(List<Integer> videoSize) {
        this.videoSize = videoSize;
    }

    public List<String> getTrialduration() {
        return trialduration;
    }

    public void setTrialduration(List<String> trialduration) {
        this.trialduration = trialduration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPublicScope() {
        return publicScope;
    }

    public void setPublicScope(int publicScope) {
        this.publicScope = publicScope;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
