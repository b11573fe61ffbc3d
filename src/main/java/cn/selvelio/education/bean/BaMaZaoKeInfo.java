/*
 * Holds one BaMaZaoKe entry: id, title and contents text, plus ints for clock status, clock count,
 * liked flag, liked count and comment count, all 0 until set.
 */
package cn.selvelio.education.bean;

public class BaMaZaoKeInfo {
    private String id;
    private String title;
    private String contents;
    private int clockStatus;//0 未打卡 1 已打卡
    /**
     * This count is stored separately from clockStatus; setting one never changes the other.
     */
    private int clockCount;
    /**
     * An int flag set separately from likedCount; updating one does not adjust the other.
     */
    private int whetherLiked;
    private int likedCount;
    private int commentCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public int getClockStatus() {
        return clockStatus;
    }

    public void setClockStatus(int clockStatus) {
        this.clockStatus = clockStatus;
    }

    public int getClockCount() {
        return clockCount;
    }

    public void setClockCount(int clockCount) {
        this.clockCount = clockCount;
    }

    public int getWhetherLiked() {
        return whetherLiked;
    }

    public void setWhetherLiked(int whetherLiked) {
        this.whetherLiked = whetherLiked;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
