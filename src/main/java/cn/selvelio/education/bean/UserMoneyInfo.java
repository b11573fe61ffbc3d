/*
 * Groups a user's account figures. The money totals and the target are doubles, and the integral,
 * learning currency and flower counts are ints. Every value has a plain getter and setter. Nothing
 * here checks these values or derives any of them from the others, so a caller sets each one
 * separately.
 */
package cn.selvelio.education.bean;

public class UserMoneyInfo {

    /**
     * Money values are doubles, so sums can carry binary rounding error; no rounding is done here.
     */
    private double total;
    private double cashTotal;
    private double getRewardTotal;

    private double target;

    /**
     * Counts are kept as ints, apart from the money values, and each reads 0 until set.
     */
    private int integralTotal;

    private int learningCurrency;
    private int totalFlowers;

    public int getLearningCurrency() {
        return learningCurrency;
    }

    public void setLearningCurrency(int learningCurrency) {
        this.learningCurrency = learningCurrency;
    }

    public int getTotalFlowers() {
        return totalFlowers;
    }

    public void setTotalFlowers(int totalFlowers) {
        this.totalFlowers = totalFlowers;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getCashTotal() {
        return cashTotal;
    }

    public void setCashTotal(double cashTotal) {
        this.cashTotal = cashTotal;
    }

    /**
     * Named getGetRewardTotal because the field itself starts with "get"; bean tools therefore see
     * the property as getRewardTotal.
     */
    public double getGetRewardTotal() {
        return getRewardTotal;
    }

    public void setGetRewardTotal(double getRewardTotal) {
        this.getRewardTotal = getRewardTotal;
    }

    public double getTarget() {
        return target;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public int getIntegralTotal() {
        return integralTotal;
    }

    public void setIntegralTotal(int integralTotal) {
        this.integralTotal = integralTotal;
    }
}
