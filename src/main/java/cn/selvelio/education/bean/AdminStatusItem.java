/*
 * Holds a code, an int named staus and a count. The accessors store and return values unchanged,
 * and both ints start at 0.
 */
package cn.selvelio.education.bean;

public class AdminStatusItem {
    private String code;
    private int staus;
    private int count;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStaus() {
        return staus;
    }

    public void setStaus(int staus) {
        this.staus = staus;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
