/*
 * Holds one GongKaiKe post: author id, name and head image; title and content; subject and grade
 * ids with their names; a publicScope int; image and video names with their URLs and video sizes
 * in separate lists; like, comment and reward counts with their flags; an embedded list of
 * PostsComment; a date string; and a selected flag. The class only stores values, and the getters
 * return the stored lists themselves.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance also writes circleCommentDetailsDtosList, which succeeds only
 * when the list and its PostsComment elements are serializable.
 */
public class GongKaiKeItem implements Serializable {
    private String id;
    private String cuserId;
    private String cuserName;
    private String headImageName;
    private String title;
    private String content;
    /**
     * Each id and its display name, for both subject and grade, are set separately; changing an id
     * does not change its name.
     */
    private String subjectTypeId;
    private String subjectTypeName;
    private String gradeId;
    private String gradeName;
    /**
     * 0 until set, which matches the first value named in the comment beside it.
     */
    private int publicScope;//0 全平台 1 全校 2 隐藏
    /**
     * imageList pairs with imageUrlList by index, but nothing checks their lengths, so index-based
     * reads must check both sizes.
     */
    private List<String> imageList;
    private List<String> imageUrlList;
    /**
     * The video name, URL and size lists are independent fields with no length check; any may be
     * null.
     */
    private List<String> videoList;
    private List<String> videoUrlList;
    /**
     * Video sizes are Strings and need parsing before any arithmetic.
     */
    private List<String> videoSizeList;
    /**
     * The counts and the whetherLiked and whetherReward flags are all separate ints; toggling a
     * flag does not adjust its count.
     */
    private int likedCount;
    private int whetherLiked;
    private int commentCount;
    private int rewardCount;
    private int whetherReward;//1 已打赏
    /**
     * Comments embedded in the post; null until set and returned as the same list object.
     */
    private List<PostsComment> circleCommentDetailsDtosList;
    /**
     * Date text kept raw.
     */
    private String strDate;
    /**
     * Starts false and is serialized along with the other fields.
     */
    private boolean selected;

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

    public String getCuserName() {
        return cuserName;
    }

    public void setCuserName(String cuserName) {
        this.cuserName = cuserName;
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

    public String getSubjectTypeId() {
        return subjectTypeId;
    }

    public void setSubjectTypeId(String subjectTypeId) {
        this.subjectTypeId = subjectTypeId;
    }

    public String getSubjectTypeName() {
        return subjectTypeName;
    }

    public void setSubjectTypeName(String subjectTypeName) {
        this.subjectTypeName = subjectTypeName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getPublicScope() {
        return publicScope;
    }

    public void setPublicScope(int publicScope) {
        this.publicScope = publicScope;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public List<String> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<String> videoList) {
        this.videoList = videoList;
    }

    public List<String> getVideoUrlList() {
        return videoUrlList;
    }

    public void setVideoUrlList(List<String> videoUrlList) {
        this.videoUrlList = videoUrlList;
    }

    public List<String> getVideoSizeList() {
        return videoSizeList;
    }

    public void setVideoSizeList(List<String> videoSizeList) {
        this.videoSizeList = videoSizeList;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public int getWhetherLiked() {
        return whetherLiked;
    }

    public void setWhetherLiked(int whetherLiked) {
        this.whetherLiked = whetherLiked;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getWhetherReward() {
        return whetherReward;
    }

    public void setWhetherReward(int whetherReward) {
        this.whetherReward = whetherReward;
    }

    public List<PostsComment> getCircleCommentDetailsDtosList() {
        return circleCommentDetailsDtosList;
    }

    public void setCircleCommentDetailsDtosList(List<PostsComment> circleCommentDetailsDtosList) {
        this.circleCommentDetailsDtosList = circleCommentDetailsDtosList;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
