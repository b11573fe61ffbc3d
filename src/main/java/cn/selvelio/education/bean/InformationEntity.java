/*
 * Mutable list item with public fields for a title, time, picture, link and an isAD flag.
 */
package cn.selvelio.education.bean;

public class InformationEntity {
    public String title;
    public String time;
    public String pic;
    public String url;

    public boolean isAD;

    public InformationEntity() {
    }

    /**
     * Takes url first, unlike the field order.
     */
    public InformationEntity(String url, String title, String time, String pic, boolean isAD) {
        this.url = url;
        this.title = title;
        this.time = time;
        this.pic = pic;
        this.isAD = isAD;
    }
}
