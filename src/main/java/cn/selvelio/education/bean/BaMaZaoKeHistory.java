/*
 * Holds a sourceId, a title and a date kept as text. No field is derived from another, and the
 * date is never parsed.
 */
package cn.selvelio.education.bean;

public class BaMaZaoKeHistory {
    private String sourceId;
    private String title;
    private String strDate;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
