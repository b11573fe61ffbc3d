/*
 * Holds three strings for one face picture: a path, a URL and a local path. None is derived from
 * the others.
 */
package cn.selvelio.education.bean;

public class FacePic {
    private String imgPath;
    private String imgUrl;
    private String imgLocalPath;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public void setImgLocalPath(String imgLocalPath) {
        this.imgLocalPath = imgLocalPath;
    }
}
