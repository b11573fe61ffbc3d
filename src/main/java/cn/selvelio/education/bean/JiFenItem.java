/*
 * Holds one description, an int amount and a creation time String, all stored and returned
 * unchanged by the accessors.
 */
package cn.selvelio.education.bean;

public class JiFenItem {
    private String description;
    /**
     * There is no range check, so a negative amount passes through as given.
     */
    private int integral;
    private String createTime;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
