/*
 * Holds one month's totals and item lists as a plain mutable holder. There are two int totals and
 * two lists of JiFenItem, one obtain pair and one cash pair, and each is read and written only
 * through its own getter and setter.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class JiFenMonthData {

    /**
     * Each total is its own int, and no method here sums the matching detail list, so a total and
     * its list agree only if the caller sets both consistently.
     */
    private int cashIntegralTotal;
    private int obtainIntegralTotal;
    private List<JiFenItem> obtainIntegralDetail;
    private List<JiFenItem> cashIntegralDetail;

    public int getCashIntegralTotal() {
        return cashIntegralTotal;
    }

    public void setCashIntegralTotal(int cashIntegralTotal) {
        this.cashIntegralTotal = cashIntegralTotal;
    }

    public int getObtainIntegralTotal() {
        return obtainIntegralTotal;
    }

    public void setObtainIntegralTotal(int obtainIntegralTotal) {
        this.obtainIntegralTotal = obtainIntegralTotal;
    }

    public List<JiFenItem> getObtainIntegralDetail() {
        return obtainIntegralDetail;
    }

    public void setObtainIntegralDetail(List<JiFenItem> obtainIntegralDetail) {
        this.obtainIntegralDetail = obtainIntegralDetail;
    }

    public List<JiFenItem> getCashIntegralDetail() {
        return cashIntegralDetail;
    }

    public void setCashIntegralDetail(List<JiFenItem> cashIntegralDetail) {
        this.cashIntegralDetail = cashIntegralDetail;
    }
}
