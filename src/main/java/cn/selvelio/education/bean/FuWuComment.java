/*
 * Extends PostsComment with a user name, user head image, an int satisfaction and a date string.
 * It inherits everything else from PostsComment.
 */
package cn.selvelio.education.bean;

public class FuWuComment extends PostsComment {
    private String userName;
    private String userHeadImage;
    /**
     * 0 until set; the setter accepts any int, with no range check.
     */
    private int satisfaction;
    /**
     * Date text stored raw.
     */
    private String strDate;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHeadImage() {
        return userHeadImage;
    }

    public void setUserHeadImage(String userHeadImage) {
        this.userHeadImage = userHeadImage;
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(int satisfaction) {
        this.satisfaction = satisfaction;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
