/*
 * Holds a code with two int fields, enable and status, both 0 until set. They are independent, so
 * nothing here stops a nonzero status while enable is 0.
 */
package cn.selvelio.education.bean;

public class StatusItem {
    private String code;
    private int enable;
    private int status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
