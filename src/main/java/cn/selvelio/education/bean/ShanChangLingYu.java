/*
 * Holds a code, a name and an int status. status is 0 until set, and setStatus accepts any int, so
 * values other than the noted one pass through unchecked.
 */
package cn.selvelio.education.bean;

public class ShanChangLingYu {
    private String code;
    private String name;
    private int status;//1 已选

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
