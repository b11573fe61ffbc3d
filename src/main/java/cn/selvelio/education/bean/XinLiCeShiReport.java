/*
 * Holds a report with a name, a date as text, an int score and content text. Every field is a
 * String or an int, so Java serialization can write an instance whole.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class XinLiCeShiReport implements Serializable {
    private String name;
    private String currentsDate;
    /**
     * An int, so a fractional score cannot be stored here; an unset score reads as 0.
     */
    private int score;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrentsDate() {
        return currentsDate;
    }

    public void setCurrentsDate(String currentsDate) {
        this.currentsDate = currentsDate;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
