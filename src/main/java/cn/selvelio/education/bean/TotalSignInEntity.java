/*
 * Carries four separate day counts as int properties with plain getters and setters. Nothing links
 * the counts, so this class neither derives nor checks any total, and a count that is never set
 * reads as 0.
 */
package cn.selvelio.education.bean;

public class TotalSignInEntity {
    private int normalDays;
    private int beLateDays;
    private int lackCardDays;
    private int vacateDays;

    public int getNormalDays() {
        return normalDays;
    }

    public void setNormalDays(int normalDays) {
        this.normalDays = normalDays;
    }

    public int getBeLateDays() {
        return beLateDays;
    }

    public void setBeLateDays(int beLateDays) {
        this.beLateDays = beLateDays;
    }

    public int getLackCardDays() {
        return lackCardDays;
    }

    public void setLackCardDays(int lackCardDays) {
        this.lackCardDays = lackCardDays;
    }

    public int getVacateDays() {
        return vacateDays;
    }

    public void setVacateDays(int vacateDays) {
        this.vacateDays = vacateDays;
    }
}
