/*
 * Extends ZiXunShiFuWu, so it inherits that parent's id, price, duration and consultant fields and
 * also its Serializable. It adds two introduction texts, a list of strings, a float average and an
 * int comment count.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class ZiXunFuWuInfo extends ZiXunShiFuWu {
    private String introduce;
    private String userIntroduce;
    private List<String> beGoodAtList;
    /**
     * A float, so a value like 4.7 is held approximately; format it with fixed decimals before
     * display.
     */
    private float avg;
    private int commentCount;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getUserIntroduce() {
        return userIntroduce;
    }

    public void setUserIntroduce(String userIntroduce) {
        this.userIntroduce = userIntroduce;
    }

    public List<String> getBeGoodAtList() {
        return beGoodAtList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up through
     * getBeGoodAtList. Java serialization of an instance succeeds only if the list is
     * serializable.
     */
    public void setBeGoodAtList(List<String> beGoodAtList) {
        this.beGoodAtList = beGoodAtList;
    }

    public float getAvg() {
        return avg;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
