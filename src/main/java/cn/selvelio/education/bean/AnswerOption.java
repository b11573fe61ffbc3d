/*
 * Holds one option label with its content text and a selected flag. The flag starts false and
 * changes only through setSelected.
 */
package cn.selvelio.education.bean;

public class AnswerOption {
    private String option;
    private String content;
    private boolean selected;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
