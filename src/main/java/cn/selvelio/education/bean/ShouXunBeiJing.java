/*
 * Holds a training project name, an int review status and a date string.
 */
package cn.selvelio.education.bean;

public class ShouXunBeiJing {
    private String trainingProjec;
    /**
     * status reads 0 until set, so an object that was never filled in looks like the first noted
     * state.
     */
    private int status;//0 审核中 2 审核不通过
    private String strDate;

    public String getTrainingProjec() {
        return trainingProjec;
    }

    public void setTrainingProjec(String trainingProjec) {
        this.trainingProjec = trainingProjec;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
