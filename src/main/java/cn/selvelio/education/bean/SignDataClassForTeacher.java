/*
 * Holds four int people counts as a plain holder with a getter and setter for each.
 */
package cn.selvelio.education.bean;

public class SignDataClassForTeacher {

    /**
     * sumUpPeople is stored, not summed from the other three. For example, 30 set here with 25, 3
     * and 1 in the other fields stays 30 rather than 29.
     */
    private int sumUpPeople;
    private int beLatePeople;
    private int normalPeople;
    private int vacatePeople;

    public int getSumUpPeople() {
        return sumUpPeople;
    }

    public void setSumUpPeople(int sumUpPeople) {
        this.sumUpPeople = sumUpPeople;
    }

    public int getBeLatePeople() {
        return beLatePeople;
    }

    public void setBeLatePeople(int beLatePeople) {
        this.beLatePeople = beLatePeople;
    }

    public int getNormalPeople() {
        return normalPeople;
    }

    public void setNormalPeople(int normalPeople) {
        this.normalPeople = normalPeople;
    }

    public int getVacatePeople() {
        return vacatePeople;
    }

    public void setVacatePeople(int vacatePeople) {
        this.vacatePeople = vacatePeople;
    }
}
