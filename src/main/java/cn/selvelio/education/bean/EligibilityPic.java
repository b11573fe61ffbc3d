/*
 * Pairs an image path with an int flag, isEligibility, whose meaning is left to callers; the flag
 * reads 0 when never set.
 */
package cn.selvelio.education.bean;

public class EligibilityPic {
    private String imgPath;
    private int isEligibility;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getIsEligibility() {
        return isEligibility;
    }

    public void setIsEligibility(int isEligibility) {
        this.isEligibility = isEligibility;
    }
}
