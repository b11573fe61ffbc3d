/*
 * Carries one meal option as a serializable value: a numeric code, a display name and an amount,
 * each reached through a plain getter and setter pair with no checks.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class StudentMeal implements Serializable {
    /**
     * Fixed, so Java serialization keeps accepting stored copies while the fields stay compatible.
     */
    private static final long serialVersionUID = 7116531351641205772L;

    private int setMeal;
    private String setMealName;
    /**
     * A double, so amounts such as 0.1 are held in binary and can carry small rounding errors.
     */
    private double setMealAmount;

    public double getSetMealAmount() {
        return setMealAmount;
    }

    public void setSetMealAmount(double setMealAmount) {
        this.setMealAmount = setMealAmount;
    }

    public String getSetMealName() {
        return setMealName;
    }

    public void setSetMealName(String setMealName) {
        this.setMealName = setMealName;
    }

    public int getSetMeal() {

        return setMeal;
    }

    public void setSetMeal(int setMeal) {
        this.setMeal = setMeal;
    }
}
