/*
 * Holds one list entry: id, title, clock status and count, clock date as text, and a layoutType
 * int that selects among the kinds named in its comment. Every int starts at 0, which is also one
 * of the layoutType values.
 */
package cn.selvelio.education.bean;

public class BaMaZaoKeItem {
    private String id;
    private String title;
    private int clockStatus;
    private int clockCount;
    /**
     * Raw date text with no parsing.
     */
    private String clockDate;
    private int layoutType;//1 今日 2 上次学到 0 每周精选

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

    public String getClockDate() {
        return clockDate;
    }

    public void setClockDate(String clockDate) {
        this.clockDate = clockDate;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
}
