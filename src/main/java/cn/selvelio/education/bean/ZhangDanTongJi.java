/*
 * Holds summed bill statistics by category: income, expenditure, recharge, service fee, reward,
 * received reward, withdrawal, point exchange and psychology. Each is a float with a plain getter
 * and setter. Nothing here adds the categories together or checks that the parts agree with any
 * total.
 */
package cn.selvelio.education.bean;

public class ZhangDanTongJi {

    /**
     * Floats keep only about seven significant digits. For example, 123456.78 stored as a float
     * becomes 123456.78125, so larger sums lose cents.
     */
    private float income;
    private float expenditure;
    private float recharge;
    /**
     * The underscore in the field name carries into its accessors as getService_fee and
     * setService_fee.
     */
    private float service_fee;
    private float reward;
    private float getReward;
    private float withdrawal;
    private float pointExchange;

    /**
     * These accessors sit above the field they use; declaration order inside the class has no
     * effect on behavior.
     */
    public float getPsychology() {
        return psychology;
    }

    public void setPsychology(float psychology) {
        this.psychology = psychology;
    }

    private float psychology;

    public float getPointExchange() {
        return pointExchange;
    }

    public void setPointExchange(float pointExchange) {
        this.pointExchange = pointExchange;
    }


    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public float getExpenditure() {
        return expenditure;
    }

    public void setExpenditure(float expenditure) {
        this.expenditure = expenditure;
    }

    public float getRecharge() {
        return recharge;
    }

    public void setRecharge(float recharge) {
        this.recharge = recharge;
    }

    public float getService_fee() {
        return service_fee;
    }

    public void setService_fee(float service_fee) {
        this.service_fee = service_fee;
    }

    public float getReward() {
        return reward;
    }

    public void setReward(float reward) {
        this.reward = reward;
    }

    /**
     * Named getGetReward because the field starts with "get"; bean tools see the property as
     * getReward, which is separate from reward.
     */
    public float getGetReward() {
        return getReward;
    }

    public void setGetReward(float getReward) {
        this.getReward = getReward;
    }

    public float getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(float withdrawal) {
        this.withdrawal = withdrawal;
    }
}
