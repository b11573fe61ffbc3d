/*
 * Holds per-school counts, dangerQty and solveQty, plus the school's id and name.
 */
package cn.selvelio.education.bean;

public class ShuangChongYuFangSchool {
    private String schoolId;
    private String schoolName;
    /**
     * The two counts are independent ints; nothing here keeps solveQty at or below dangerQty, so
     * dangerQty - solveQty can go negative, e.g. 3 - 5 = -2.
     */
    private int dangerQty;
    private int solveQty;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getDangerQty() {
        return dangerQty;
    }

    public void setDangerQty(int dangerQty) {
        this.dangerQty = dangerQty;
    }

    public int getSolveQty() {
        return solveQty;
    }

    public void setSolveQty(int solveQty) {
        this.solveQty = solveQty;
    }
}
