/*
 * Pairs one image string with an int status as plain properties. The status reads as 0 until set,
 * and the class adds no logic.
 */
package cn.selvelio.education.bean;

public class ZiXunShiZhengShu {
    private String img;
    private int status;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
